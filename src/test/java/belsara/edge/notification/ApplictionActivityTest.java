/*
 * Drives the app colour screen from start to end. Two launcher apps are installed before each
 * test. The test picks one of them from the pick dialog and gives it a colour in the colour
 * dialog. It then checks that the app shows in the selected list, drops out of the offered list,
 * is still there in a new activity instance and in the database, and that the app left unpicked
 * falls back to blue.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplictionActivityTest {

    /** Installs an app with one launcher activity, as a phone has it. */
    static void installLauncherApp(String packageName, String label) {
        // nonLocalizedLabel gives the app a label without any resources, and that label is what
        // the stored AppDetail is expected to carry as its name.
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The main activity with a MAIN/LAUNCHER filter is what lets a query for launchable apps
        // find the package.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /**
     * Runs before each test, so both apps are installed whenever a test starts.
     */
    @Before
    public void installTwoApps() {
        installLauncherApp("com.example.chat", "Chat");
        installLauncherApp("com.example.mail", "Mail");
    }

    @Test
    public void aPickedAppIsStoredWithItsColourAndListed() {
        ApplictionActivity activity = Robolectric.buildActivity(ApplictionActivity.class).setup().get();
        ListView selected = activity.findViewById(R.id.list_selected_apps);
        // Nothing has been stored yet in this test, so the selected list starts empty.
        assertEquals(0, selected.getAdapter().getCount());

        List<String> offered = openPickDialog(activity);
        assertTrue(offered.contains("com.example.chat"));
        assertTrue(offered.contains("com.example.mail"));

        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_apps);
        // The offered order is not fixed by the test, so the chat row is found by its package
        // name.
        int chat = offered.indexOf("com.example.chat");
        // performItemClick needs a row view, so one is built from the adapter for that position.
        apps.performItemClick(apps.getAdapter().getView(chat, null, apps), chat, chat);
        // Lets pending main-thread work run so that the colour dialog is the latest dialog when it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog colorDialog = ShadowDialog.getLatestDialog();
        int color = ColorDialogTest.pickInOpenDialog(colorDialog, 0.2f);
        colorDialog.findViewById(R.id.linear_ok).performClick();

        // Only one app has been stored, so it is at position 0.
        AppDetail stored = (AppDetail) selected.getAdapter().getItem(0);
        assertEquals(1, selected.getAdapter().getCount());
        assertEquals("com.example.chat", stored.getPackageName());
        assertEquals("Chat", stored.getAppName());
        assertEquals(color, stored.getAppColor());
        offered = openPickDialog(activity);
        assertFalse(offered.contains("com.example.chat"));
        assertTrue(offered.contains("com.example.mail"));

        // A new activity reads the list from the database, so the count of 1 proves the app was
        // persisted and not only held in memory by the first activity.
        ApplictionActivity again = Robolectric.buildActivity(ApplictionActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.list_selected_apps)).getAdapter().getCount());
        Database database = new Database(again);
        database.openDatabase();
        assertEquals(color, database.getColorForApp("com.example.chat"));
        // Mail never got a colour and "color1" is not set in this test, so its colour is the blue
        // fallback.
        assertEquals(Color.BLUE, database.getColorForApp("com.example.mail"));
        database.closeDatabase();
    }

    /**
     * Opens the pick dialog and returns the package names it offers, in adapter order.
     */
    private static List<String> openPickDialog(ApplictionActivity activity) {
        activity.findViewById(R.id.btn_pick_app).performClick();
        ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_apps)).getAdapter();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            packages.add((String) adapter.getItem(i));
        }
        return packages;
    }
}
