/*
 * Tests that each Setting_Activity control stores its preference and that a second
 * Setting_Activity built afterwards shows the stored values. It then checks that two text rows
 * open ApplictionActivity and Policy. pick opens a colour row's dialog, lets
 * ColorDialogTest.pickInOpenDialog choose at a given hue height and confirms with linear_ok,
 * returning the chosen colour.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachControlWritesItsPreferenceAndShowsItWhenTheScreenOpensAgain() {
        Setting_Activity activity = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // With no stored value the flag starts off, so one click turns "enableNotification" on.
        activity.findViewById(R.id.linear_notification).performClick();
        assertTrue(preferences.getBoolean("enableNotification", false));
        ((SeekBar) activity.findViewById(R.id.seekbar_speed)).setProgress(1500);
        assertEquals(1500, preferences.getInt("speed", 0));
        ((SeekBar) activity.findViewById(R.id.seekbar_thickness)).setProgress(40);
        assertEquals(40, preferences.getInt("thickness", 0));
        // Hue heights 0.2 and 0.5 give two different colours, so the check below shows that each
        // row writes its own key.
        int color1 = pick(activity, R.id.linear_color1, 0.2f);
        assertEquals(color1, preferences.getInt("color1", 0));
        int color2 = pick(activity, R.id.linear_color2, 0.5f);
        assertEquals(color2, preferences.getInt("color2", 0));
        assertNotEquals(color1, color2);

        // The preferences last for the whole test, so this fresh activity reads what the first one
        // wrote.
        Setting_Activity again = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        assertEquals(R.drawable.on, shadowOf(((ImageView) again.findViewById(R.id.notification_enable))
                .getDrawable()).getCreatedFromResId());
        assertEquals(1500, ((SeekBar) again.findViewById(R.id.seekbar_speed)).getProgress());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.seekbar_thickness)).getProgress());
        assertEquals(color1, ((ColorDrawable) again.findViewById(R.id.view_color1).getBackground()).getColor());
        assertEquals(color2, ((ColorDrawable) again.findViewById(R.id.view_color2).getBackground()).getColor());

        again.findViewById(R.id.txt_app_colors).performClick();
        assertEquals(ApplictionActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.txt_policy).performClick();
        assertEquals(Policy.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static int pick(Setting_Activity activity, int row, float hueHeight) {
        activity.findViewById(row).performClick();
        // Idling first lets any work posted by the click run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        int color = ColorDialogTest.pickInOpenDialog(ShadowDialog.getLatestDialog(), hueHeight);
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_ok).performClick();
        return color;
    }
}
