/*
 * Checks the effect screen. Each of the three effect rows stores its index under "effect" and
 * moves the radio mark to its own row. The radius bar stores each change at once, while the
 * opacity bar stores only when a touch stops. The second test checks that stored values are shown
 * when the screen opens.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    @Test
    public void rowsAndBarsWriteTheirPreferences() {
        Effect_Activity activity = Robolectric.buildActivity(Effect_Activity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int[] rows = {R.id.linear_galaxy, R.id.linear_galaxy1, R.id.linear_flashing};
        int[] marks = {R.id.check_galaxy, R.id.check_galaxy1, R.id.check_flashing};

        // With nothing stored, the first effect is the one marked.
        assertEquals(R.drawable.radio_on, mark(activity, marks[0]));
        // The loop runs from 2 down to 0, so every click changes the choice and the last one
        // returns to 0; the -1 default tells a stored 0 apart from nothing stored.
        for (int effect = 2; effect >= 0; effect--) {
            activity.findViewById(rows[effect]).performClick();
            assertEquals(effect, preferences.getInt("effect", -1));
            for (int i = 0; i < 3; i++) {
                assertEquals(i == effect ? R.drawable.radio_on : R.drawable.radio_off, mark(activity, marks[i]));
            }
        }

        SeekBar radius = activity.findViewById(R.id.seekbar_radius);
        radius.setProgress(80);
        assertEquals(80, preferences.getInt("cornerRadius", 0));

        SeekBar opacity = activity.findViewById(R.id.seekbar_opacity);
        opacity.setProgress(100);
        // Setting the progress alone does not store opacity.
        assertFalse(preferences.contains("opacity"));
        // A programmatic change starts and ends no touch, so the stop callback is called directly
        // through the shadow.
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        assertEquals(100, preferences.getInt("opacity", 0));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenOpensWithTheStoredChoices() {
        // Values are stored before the activity is built, so its creation reads them.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("effect", 1).putInt("cornerRadius", 30).putInt("opacity", 120).commit();
        Effect_Activity activity = Robolectric.buildActivity(Effect_Activity.class).setup().get();

        assertEquals(R.drawable.radio_off, mark(activity, R.id.check_galaxy));
        assertEquals(R.drawable.radio_on, mark(activity, R.id.check_galaxy1));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekbar_radius)).getProgress());
        assertEquals(120, ((SeekBar) activity.findViewById(R.id.seekbar_opacity)).getProgress());
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from, as recorded
     * by Robolectric.
     */
    private static int mark(Effect_Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
