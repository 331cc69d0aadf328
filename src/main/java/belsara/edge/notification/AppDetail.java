/*
 * An app that the user gave a lighting colour: its package, its label and the colour.
 */
package belsara.edge.notification;

public class AppDetail {
    private final String packageName;
    private final String appName;
    private int appColor;

    public AppDetail(String packageName, String appName, int appColor) {
        this.packageName = packageName;
        this.appName = appName;
        this.appColor = appColor;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppColor() {
        return appColor;
    }

    public void setAppColor(int appColor) {
        this.appColor = appColor;
    }
}
