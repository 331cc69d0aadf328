/*
 * Tests what MainActivity does on start and on its controls. Without notification-listener access
 * it sends the user to the listener settings. With access granted through the secure setting, it
 * enables the NotificationService component and starts nothing. Its lighting row then flips the
 * "enable" preference and the on/off icon, while the other rows and Back open Effect_Activity,
 * Setting_Activity and Exit.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import belsara.edge.notification.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutNotificationAccessSendsTheUserToTheListenerSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The string is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withAccessEnablesTheServiceTogglesLightingAndOpensTheOtherScreens() {
        // Writing the flattened component name into "enabled_notification_listeners" is what
        // grants access here; it must be in place before the activity is built.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationService.class).flattenToString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ImageView toggle = activity.findViewById(R.id.lighting_enable);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, NotificationService.class)));
        assertEquals(null, shadow.getNextStartedActivity());
        // getCreatedFromResId tells which drawable resource the icon came from; with no stored
        // preference the toggle starts off.
        assertEquals(R.drawable.off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The click target is the row around the icon. Each click flips the stored boolean and the
        // icon together, so two clicks return to off.
        activity.findViewById(R.id.linear_lighting_enable).performClick();
        assertTrue(preferences.getBoolean("enable", false));
        assertEquals(R.drawable.on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.linear_lighting_enable).performClick();
        assertFalse(preferences.getBoolean("enable", true));
        assertEquals(R.drawable.off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.linear_Effect).performClick();
        assertStarted(Effect_Activity.class, shadow.getNextStartedActivity());
        activity.findViewById(R.id.linear_Setting).performClick();
        assertStarted(Setting_Activity.class, shadow.getNextStartedActivity());
        // Back must open Exit, which is checked through the started intent rather than by the
        // activity finishing.
        activity.onBackPressed();
        assertStarted(Exit.class, shadow.getNextStartedActivity());
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        // Compares only the target class name of the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
