/*
 * Holds process-wide static state, two package-name lists and their loaded flags, with no logic of
 * its own.
 */
package belsara.edge.notification.appicon;

import java.util.ArrayList;

public class Java_Grid_Utils {
    public static ArrayList<String> packArr;
    public static boolean load = false;
    public static boolean packageisLoad = false;


    public static ArrayList<String> packArr2;

    public static boolean packageisLoad2 = false;


}
