/*
 * Draws the screen's border for the lighting overlays: a rounded-rectangle stroke as wide as the
 * "thickness" preference, with the "cornerRadius" preference as its corner radius, painted with the
 * shader last given to setShader.
 */
package belsara.edge.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        float thickness = preferences.getInt("thickness", 25);
        float radius = preferences.getInt("cornerRadius", 50);
        paint.setStrokeWidth(thickness);
        // The stroke is centred on the rectangle, so it is inset by half its width to stay on screen.
        rect.set(thickness / 2, thickness / 2, getWidth() - thickness / 2, getHeight() - thickness / 2);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
