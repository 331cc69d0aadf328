/*
 * A panel that shows one colour: the last one passed to setColor.
 */
package belsara.jaredrummler.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public class ColorPanelView extends View {

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(@ColorInt int color) {
        setBackgroundColor(color);
    }
}
