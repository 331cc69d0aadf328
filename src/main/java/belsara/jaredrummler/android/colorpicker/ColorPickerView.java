/*
 * Picks a colour by touch. The view holds a saturation/value square on the left, a hue bar on the
 * right and, once setAlphaSliderVisible(true) is called, an alpha bar along the bottom.
 * In the square, saturation grows from 0 at the left edge to 1 at the right, and value falls from 1
 * at the top to 0 at the bottom. The hue bar runs from 0 degrees at the top to 360 at the bottom,
 * and the alpha bar from 0 at the left to 255 at the right. A touch goes to the part it starts in,
 * and a drag keeps moving that part, held to its edges; every change is reported to the listener.
 */
package belsara.jaredrummler.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(@ColorInt int newColor);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final float[] hsv = {240f, 1f, 1f};
    private int alpha = 0xFF;
    private boolean alphaSliderVisible;
    private OnColorChangedListener listener;

    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /** The part that the current touch started in, or null. */
    private RectF tracking;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        layoutParts(getWidth(), getHeight());
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @ColorInt
    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutParts(w, h);
    }

    private void layoutParts(int w, int h) {
        float gap = w / 20f;
        float barBottom = alphaSliderVisible ? h - h / 8f - gap : h;
        squareRect.set(0, 0, w - w / 8f - gap, barBottom);
        hueRect.set(w - w / 8f, 0, w, barBottom);
        alphaRect.set(0, alphaSliderVisible ? h - h / 8f : h, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = squareRect.contains(x, y) ? squareRect : hueRect.contains(x, y) ? hueRect
                        : alphaSliderVisible && alphaRect.contains(x, y) ? alphaRect : null;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                tracking = null;
                return true;
        }
        if (tracking == null) {
            return false;
        }
        float fx = fraction(x, tracking.left, tracking.right);
        float fy = fraction(y, tracking.top, tracking.bottom);
        if (tracking == squareRect) {
            hsv[1] = fx;
            hsv[2] = 1f - fy;
        } else if (tracking == hueRect) {
            hsv[0] = fy * 360f;
        } else {
            alpha = Math.round(fx * 255f);
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }

    private static float fraction(float position, float start, float end) {
        return Math.max(0f, Math.min(1f, (position - start) / (end - start)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setShader(new ComposeShader(
                new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP),
                new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
                PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        canvas.drawCircle(squareRect.left + hsv[1] * squareRect.width(),
                squareRect.top + (1f - hsv[2]) * squareRect.height(), squareRect.width() / 30f, markerPaint);
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, markerPaint);
        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(hsv);
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, markerPaint);
        }
    }
}
