/*
 * Draws an animated glowing border around the view, driven by one ValueAnimator whose update
 * callback, this view's onAnimationUpdate, recomputes colours on every frame. With effectType 1,
 * each frame builds a diagonal LinearGradient that onDraw paints as a thick rounded-rectangle
 * stroke. With any other effectType, each frame recolours a 150-pixel stroke on a mutated
 * background drawable, either sweeping the hue or fading lightingColor toward a fixed dark colour.
 * Speed, Time, StrokeWidth, playMusic, isComing and testMusic feed updateAnimationSettings, which
 * sets the duration and repeat count, so they must be set before startLighting to shape the run it
 * starts. Detaching the view cancels the animator and hides the view.
 */
package belsara.edge.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

public class EdgeLightingView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "EdgeLightingView";
    /**
     * Static, so one slot is shared by every instance; onAnimationUpdate replaces it with a fresh
     * three-element HSV array on each hue-sweep frame.
     */
    private static float[] hsvValues;
    private int Time;
    private int alphaValue;
    private float cornerRadius;
    private int effectType;
    Paint paint;
    private final GradientDrawable backgroundDrawable;
    boolean mixedColor;
    int orientation;
    Handler handler;
    private Context context;
    SharedPreferences preferences;
    DisplayMetrics displayMetrics;
    /**
     * Stroke width in pixels used by onDraw; a value of 0 makes updateAnimationSettings return
     * without touching the animator.
     */
    float StrokeWidth;
    private int accentColor;
    private int lightingColor;
    /**
     * Fallback palette returned by both gradient builders when ColorUtils rejects an alpha outside
     * 0–255.
     */
    private int[] defaultColors;
    private int[] gradientColors;
    /**
     * Positions for the four gradient colours: the third colour sits at 0.8, between the
     * lighting-colour stops at 0.4 and 1.0.
     */
    private float[] gradientStops;
    LinearGradient gradient;
    private float[] hsvBuffer;
    private boolean playMusic;
    private boolean testMusic;
    private boolean isComing;
    private boolean isComingContact;
    ValueAnimator animator;
    private AnimatorListenerAdapter animatorListener;
    private int unusedFlag;
    private int Speed;

    public void setIsComingContact(boolean isComingContact) {
        this.isComingContact = isComingContact;
    }

    /**
     * Only stored, like playMusic and testMusic; these flags change the repeat count the next time
     * updateAnimationSettings runs, through setSpeed, setTime or startLighting.
     */
    public void setIsComing(boolean isComing) {
        this.isComing = isComing;
    }

    public void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
    }

    public void setTestMusic(boolean testMusic) {
        this.testMusic = testMusic;
    }

    /**
     * Alpha is expected in 0–255; invalidate only redraws, and the new alpha reaches the gradient
     * or stroke colour on the next animation frame.
     */
    public void setAlphaColor(int alpha) {
        this.alphaValue = alpha;
        invalidate();
    }

    /**
     * A higher speed shortens the cycle; a Speed of 0, or one that makes the cycle length zero,
     * leaves the animator's settings unchanged.
     */
    public void setSpeed(int speed) {
        this.Speed = speed;
        updateAnimationSettings();
    }

    /**
     * Total playing time in milliseconds, divided by the cycle length to get the repeat count.
     */
    public void setTime(int time) {
        this.Time = time;
        updateAnimationSettings();
    }

    public void setMixedColor(boolean mixedColor) {
        this.mixedColor = mixedColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.StrokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * The colour is read in onAnimationUpdate, so a running animation picks it up on its next
     * frame rather than on this invalidate.
     */
    public void setLightingColor(int color) {
        this.lightingColor = color;
        invalidate();
    }

    /**
     * Returns four colours matching gradientStops: the lighting colour at the given alpha at stops
     * 0, 0.4 and 1.0, and accentColor at fixed alpha 160 at stop 0.8. setAlphaComponent throws for
     * an alpha outside 0–255, such as 300, and then defaultColors is returned instead.
     */
    private int[] buildGradientColors(int alpha) {
        try {
            return new int[]{ColorUtils.setAlphaComponent(this.lightingColor, alpha), ColorUtils.setAlphaComponent(this.lightingColor, alpha), ColorUtils.setAlphaComponent(this.accentColor, 160), ColorUtils.setAlphaComponent(this.lightingColor, alpha)};
        } catch (IllegalArgumentException unused) {
            return this.defaultColors;
        }
    }

    /**
     * Same layout as buildGradientColors, but with black at alpha 130 in the third slot; used when
     * mixedColor is off.
     */
    private int[] buildBlackGradientColors(int alpha) {
        try {
            return new int[]{ColorUtils.setAlphaComponent(this.lightingColor, alpha), ColorUtils.setAlphaComponent(this.lightingColor, alpha), ColorUtils.setAlphaComponent(Color.BLACK, 130), ColorUtils.setAlphaComponent(this.lightingColor, alpha)};
        } catch (IllegalArgumentException unused) {
            return this.defaultColors;
        }
    }

    /**
     * Every constructor sets the same defaults: Time 5000 ms, Speed 500, and this view registered
     * for frame updates. All but the animator-taking one create an animator running from 1.0 down
     * to 0.0.
     */
    public EdgeLightingView(Context context) {
        super(context);
        this.Time = 5000;
        this.Speed = 500;
        this.defaultColors = new int[]{Color.RED, Color.RED, Color.BLACK, Color.RED};
        this.gradientStops = new float[]{0.0f, 0.4f, 0.8f, 1.0f};
        this.playMusic = false;
        this.testMusic = false;
        this.isComing = false;
        this.isComingContact = false;
        this.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        // Each override only calls the adapter's empty default, so this listener adds no behaviour
        // of its own.
        this.animatorListener = new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }
        };
        this.context = context;
        this.paint = new Paint();
        this.orientation = 0;
        this.handler = new Handler();
        // The drawable is mutated so that later setStroke calls act on this instance alone, not on
        // the constant state shared by every other user of the resource.
        this.backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background).mutate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.animatorListener);
        // The paint strokes outlines only and starts black; onDraw swaps in the gradient shader
        // only for effect 1.
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public EdgeLightingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.Time = 5000;
        this.Speed = 500;
        this.defaultColors = new int[]{Color.RED, Color.RED, Color.BLACK, Color.RED};
        this.gradientStops = new float[]{0.0f, 0.4f, 0.8f, 1.0f};
        this.playMusic = false;
        this.testMusic = false;
        this.isComing = false;
        this.isComingContact = false;
        this.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.animatorListener = new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }
        };
        this.context = context;
        this.paint = new Paint();
        this.orientation = 0;
        this.handler = new Handler();
        this.backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background).mutate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.animatorListener);
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Delegates with null attributes, so callers can supply their own animator and an extra
     * listener.
     */
    public EdgeLightingView(Context context, AnimatorListenerAdapter listenerAdapter, ValueAnimator valueAnimator) {
        this(context, null, listenerAdapter, valueAnimator);
    }

    public EdgeLightingView(Context context, AttributeSet attributeSet, AnimatorListenerAdapter listenerAdapter, ValueAnimator valueAnimator) {
        super(context, attributeSet);
        this.Time = 5000;
        this.Speed = 500;
        this.defaultColors = new int[]{Color.RED, Color.RED, Color.BLACK, Color.RED};
        this.gradientStops = new float[]{0.0f, 0.4f, 0.8f, 1.0f};
        this.playMusic = false;
        this.testMusic = false;
        this.isComing = false;
        this.isComingContact = false;
        // The caller's animator replaces the default 1.0-to-0.0 one, so its value range decides
        // the gradient offsets that effect 1 reads.
        this.animator = valueAnimator;
        this.animatorListener = new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }
        };
        this.context = context;
        this.paint = new Paint();
        this.orientation = 0;
        this.handler = new Handler();
        this.backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background).mutate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.animatorListener);
        // The caller's listener is added after the built-in one and gets its callbacks from the
        // same animator.
        this.animator.addListener(listenerAdapter);
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public EdgeLightingView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.Time = 5000;
        this.Speed = 500;
        this.defaultColors = new int[]{Color.RED, Color.RED, Color.BLACK, Color.RED};
        this.gradientStops = new float[]{0.0f, 0.4f, 0.8f, 1.0f};
        this.playMusic = false;
        this.testMusic = false;
        this.isComing = false;
        this.isComingContact = false;
        this.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.animatorListener = new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }
        };
        this.context = context;
        this.paint = new Paint();
        this.orientation = 0;
        this.handler = new Handler();
        this.backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background).mutate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.animatorListener);
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public EdgeLightingView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.Time = 5000;
        this.Speed = 500;
        this.defaultColors = new int[]{Color.RED, Color.RED, Color.BLACK, Color.RED};
        this.gradientStops = new float[]{0.0f, 0.4f, 0.8f, 1.0f};
        this.playMusic = false;
        this.testMusic = false;
        this.isComing = false;
        this.isComingContact = false;
        this.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.animatorListener = new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }
        };
        this.context = context;
        this.paint = new Paint();
        this.orientation = 0;
        this.handler = new Handler();
        this.backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background).mutate();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.animatorListener);
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public final void startLighting() {
        // Multiplies the stored radius on every call, so two calls turn 5 into 180. Settings are
        // applied before start so that the run uses the new duration and repeat count.
        this.cornerRadius *= 6.0f;
        updateAnimationSettings();
        this.animator.start();
    }

    private void updateAnimationSettings() {
        // Cycle length in milliseconds: 2000 minus Speed for effect 1, otherwise 1000 minus Speed.
        // A Speed above the base gives a negative value, hence Math.abs: effect 0 with Speed 1200
        // gives 200 ms.
        int duration = this.effectType == 1 ? 2000 - this.Speed : 1000 - this.Speed;
        int absDuration = Math.abs(duration);
        // Skipped when Speed is 0, when the cycle length is 0 (Speed 1000 in effect 0), or when
        // StrokeWidth is 0; the animator then keeps whatever duration and repeat count it already
        // had.
        if (!(this.Speed == 0 || absDuration == 0 || this.StrokeWidth == 0.0f)) {
            // Integer division: Time 5000 with the default Speed 500 gives 10 repeats for effect 0
            // (500 ms cycles) and 3 for effect 1 (1500 ms cycles). ValueAnimator counts repeats
            // after the first run, so 10 means 11 cycles. A Time shorter than one cycle is raised
            // to 1.
            int repeatCount = this.Time / absDuration;
            if (repeatCount <= 0) {
                repeatCount = 1;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("startEdgeAnimation time: ");
            sb.append(this.Time);
            sb.append(" speed: ");
            sb.append(this.Speed);
            sb.append("  repeat: ");
            sb.append(repeatCount);
            this.animator.setDuration(absDuration);
            // While music plays or isComing is set, the animation repeats without end.
            // Otherwise testMusic fixes the count at 5, and failing that the count derived from
            // Time is used.
            this.animator.setRepeatCount(!this.playMusic && !this.isComing ? this.testMusic ? 5 : repeatCount : ValueAnimator.INFINITE);
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.effectType == 1) {
            float fWidth = getWidth();
            float fHeight = getHeight();
            // Truncating through int keeps three decimals, so an animated value of 0.4567 becomes
            // 0.456, and the gradient moves in steps of a thousandth of the view size.
            float animatedValue = (int) ((float) valueAnimator.getAnimatedValue() * 1000.0f);
            float fraction = animatedValue / 1000.0f;
            // Start and end points both shift along the diagonal by the same fraction of width and
            // height. With REPEAT tiling, the colour bands appear to slide as the default
            // animator's value falls from 1.0 toward 0.0.
            float xOffset = fWidth * fraction;
            float yOffset = fHeight * fraction;
            this.gradientColors = this.mixedColor ? buildGradientColors(this.alphaValue) : buildBlackGradientColors(this.alphaValue);
            // A new shader is built each frame and stored for onDraw, which runs after the
            // invalidate at the end of this method.
            this.gradient = new LinearGradient(xOffset, yOffset, fWidth + xOffset, fHeight + yOffset, this.gradientColors, this.gradientStops, Shader.TileMode.REPEAT);
        } else {
            int color = this.lightingColor;
            if (this.mixedColor) {
                this.hsvBuffer = new float[3];
                this.hsvValues = this.hsvBuffer;
                // Hue follows the interpolated fraction from 0 to 300 degrees at full saturation
                // and value, so halfway through a cycle it is 150. The sweep stops short of 360
                // and does not wrap back to red.
                this.hsvValues[0] = valueAnimator.getAnimatedFraction() * 300.0f;
                this.hsvValues[1] = 1.0f;
                this.hsvValues[2] = 1.0f;
                color = Color.HSVToColor(this.hsvValues);
            } else {
                int startColor = color;
                int endColor = Color.parseColor("#75000000");
                float fraction = valueAnimator.getAnimatedFraction();
                // Each RGB channel is blended linearly from lightingColor toward the fixed colour,
                // using the animated fraction. At 0.5 each channel is the average of the two.
                // The alpha of that fixed colour is ignored here, because Color.rgb always
                // produces an opaque colour.
                color = Color.rgb((int) (Color.red(startColor) * (1.0f - fraction) + Color.red(endColor) * fraction), (int) (Color.green(startColor) * (1.0f - fraction) + Color.green(endColor) * fraction), (int) (Color.blue(startColor) * (1.0f - fraction) + Color.blue(endColor) * fraction));
            }
            // The stroke is always 150 pixels wide, whatever StrokeWidth is. The blended colour
            // gets alphaValue, or keeps its computed alpha when alphaValue is outside 0–255.
            this.backgroundDrawable.setStroke(150, withAlpha(color, this.alphaValue));
            this.backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            // The same mutated drawable is set as the background on each frame, so that each
            // frame's stroke colour is shown.
            setBackground(this.backgroundDrawable);
        }
        invalidate();
    }

    /**
     * Returns originalColor unchanged when setAlphaComponent throws for an alpha outside 0–255.
     */
    private static int withAlpha(int originalColor, int alpha) {
        try {
            originalColor = ColorUtils.setAlphaComponent(originalColor, alpha);
        } catch (IllegalArgumentException unused) {
        }
        return originalColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the frame callbacks that would keep rebuilding shaders and backgrounds
        // for a view no longer on screen; the view is also set to GONE.
        if (this.animator != null) {
            this.animator.cancel();
            setVisibility(View.GONE);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Effect 1 draws the outer ring first, 1.5 times as wide and filled with the latest
        // frame's gradient, then restores the plain stroke so the rings below have no shader.
        if (this.effectType == 1) {
            this.paint.setStrokeWidth(this.StrokeWidth * 1.5f);
            this.paint.setShader(this.gradient);
        }
        RectF rectF = new RectF();
        rectF.set(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
        if (this.effectType == 1) {
            this.paint.setStrokeWidth(this.StrokeWidth);
            this.paint.setShader(null);
        }
        // Extra rings grow outward by half a stroke width per step on every side, past the view's
        // bounds. With StrokeWidth 10 and cornerRadius 30, size is 20, so 19 rings are drawn and
        // the last extends 95 pixels past each edge; a cornerRadius below 3 draws none.
        float halfStroke = this.StrokeWidth / 2.0f;
        int size = (int) (this.cornerRadius / 1.5f);
        for (int i = 1; i < size; i++) {
            float inset = -halfStroke * i;
            rectF.set(inset, inset, getMeasuredWidth() + i * halfStroke, getMeasuredHeight() + i * halfStroke);
            canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
        }
    }
}
