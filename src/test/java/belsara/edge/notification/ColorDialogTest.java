/*
 * Checks the colour dialog and the picker inside it. The first test picks a colour by touch and
 * checks that OK hands that colour to the callback once and closes the dialog, while cancel closes
 * it without a call. The second test lays a picker out at 400 by 400 and traces touches and drags
 * to exact colours, including positions clamped at each part's edges, and checks the order in
 * which the listener reports them.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import belsara.jaredrummler.android.colorpicker.ColorPickerView;

@RunWith(RobolectricTestRunner.class)
public class ColorDialogTest {

    /** Sends one touch event at (x, y) in the view's own coordinates. */
    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same and the meta state is 0; recycle returns the event
        // to the pool once it has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks a colour in an open colour dialog: a touch on the hue bar at that height, then one on the square. */
    static int pickInOpenDialog(Dialog dialog, float hueHeight) {
        // Only each ACTION_DOWN changes the colour here, and each UP clears the tracked part. For
        // the square touch, a quarter of the width over a square 0.825 of the width wide gives a
        // saturation of about 0.30, and a quarter of the height gives a value of 0.75.
        ColorPickerView picker = dialog.findViewById(R.id.cpv_color_picker_view);
        // RectF.contains excludes the right edge, so x = width - 1 is the last column still inside
        // the hue bar.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() * hueHeight);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() - 1, picker.getHeight() * hueHeight);
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 4f, picker.getHeight() / 4f);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 4f, picker.getHeight() / 4f);
        return picker.getColor();
    }

    @Test
    public void aTouchPicksAColourThatOkHandsOnAndCancelDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> selected = new ArrayList<>();

        // selected::add stands in for the ColorSelected callback, so the list records every colour
        // handed on.
        Utils.showColorDialog(activity, selected::add, null);
        // Lets the dialog show and lay out; the width check below confirms the picker has a size
        // before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.cpv_color_picker_view);
        assertTrue(dialog.isShowing());
        assertTrue(picker.getWidth() > 0);
        // Recorded so the test can show that the touches really changed the colour.
        int before = picker.getColor();

        int picked = pickInOpenDialog(dialog, 0.2f);
        assertNotEquals(before, picked);
        // The new-colour panel shows the picked colour as a ColorDrawable background.
        assertEquals(picked, ((ColorDrawable) dialog.findViewById(R.id.cpv_color_panel_new).getBackground()).getColor());
        dialog.findViewById(R.id.linear_ok).performClick();
        // OK hands on exactly one colour, the one picked, and dismisses the dialog.
        assertEquals(List.of(picked), selected);
        assertFalse(dialog.isShowing());

        Utils.showColorDialog(activity, selected::add, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        pickInOpenDialog(second, 0.2f);
        second.findViewById(R.id.linear_cancel).performClick();
        assertFalse(second.isShowing());
        // The cancelled dialog added nothing, so only the first colour is in the list.
        assertEquals(1, selected.size());
    }

    @Test
    public void touchesMapToColoursByTheirPlaceAndStayInsideTheirPart() {
        // The picker is built on its own, outside any dialog, so the layout below sets its exact
        // size.
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication(), null);
        picker.setAlphaSliderVisible(true);
        // 400 x 400: the square is 0..330 both ways, the hue bar 350..400 by 0..330,
        // the alpha bar 0..400 by 350..400.
        picker.layout(0, 0, 400, 400);
        List<Integer> reported = new ArrayList<>();
        picker.setOnColorChangedListener(reported::add);

        // (375, 0) lies in the hue bar, so the hue becomes 0 degrees; with the starting saturation
        // and value of 1, that gives pure red.
        touch(picker, MotionEvent.ACTION_DOWN, 375, 0);
        assertEquals(Color.RED, picker.getColor());
        // 110 over a bar 330 high is one third, and a third of 360 degrees is 120, which is green.
        touch(picker, MotionEvent.ACTION_MOVE, 375, 110);
        assertEquals(Color.GREEN, picker.getColor());
        // The drag stays with the hue bar even though x = 0 lies over the square; y = 1000 clamps
        // to the bottom, giving 360 degrees, which is red again.
        touch(picker, MotionEvent.ACTION_MOVE, 0, 1000);
        assertEquals(Color.RED, picker.getColor());
        touch(picker, MotionEvent.ACTION_UP, 0, 1000);

        // The top-left corner of the square gives saturation 0 and value 1, which is white
        // whatever the hue.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(Color.WHITE, picker.getColor());
        // Both coordinates clamp: x = 1000 gives saturation 1 and y = -50 gives value 1, so the
        // colour is the pure hue of 360 degrees, red.
        touch(picker, MotionEvent.ACTION_MOVE, 1000, -50);
        assertEquals(Color.RED, picker.getColor());
        // x clamps to saturation 0 and y clamps to value 0, which is black.
        touch(picker, MotionEvent.ACTION_MOVE, -5, 1000);
        assertEquals(Color.BLACK, picker.getColor());
        touch(picker, MotionEvent.ACTION_UP, -5, 1000);

        // y = 375 is below the square and the hue bar, so the touch lands in the alpha bar; 200 /
        // 400 = 0.5, and Math.round(127.5) is 128.
        touch(picker, MotionEvent.ACTION_DOWN, 200, 375);
        assertEquals(128, Color.alpha(picker.getColor()));
        // x = -10 clamps to alpha 0, and black with alpha 0 equals Color.TRANSPARENT.
        touch(picker, MotionEvent.ACTION_MOVE, -10, 375);
        assertEquals(Color.TRANSPARENT, picker.getColor());
        // For the alpha bar only x counts, so y = 0 does not matter; x = 1000 clamps to 255,
        // giving opaque black.
        touch(picker, MotionEvent.ACTION_MOVE, 1000, 0);
        assertEquals(Color.BLACK, picker.getColor());

        // The listener got one report for each DOWN or MOVE, in order, and none for the UP events.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.RED, Color.WHITE, Color.RED, Color.BLACK,
                Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Color.BLACK), reported);
    }
}
