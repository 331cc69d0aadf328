/*
 * Draws an animated lighting overlay around the screen edge for phone-state broadcasts, but only
 * while the "enable" preference is true. Each broadcast builds a fresh ValueAnimator from 1 to 0
 * and styles it from the "speed", "effect" and "opacity" preferences. On RINGING it attaches an
 * update listener that repaints the shared overlay view and adds that view to the window. On IDLE
 * it removes the view and cancels the animators. The view, window manager and ringing animator are
 * static, so separate receiver instances for RINGING and IDLE act on the same overlay. Static
 * helpers give a random opaque color, detect software keys and read system bar heights.
 */
package belsara.edge.notification.receiver;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.graphics.ColorUtils;

import belsara.edge.notification.CustomTextView;
import belsara.edge.notification.Database;
import belsara.edge.notification.R;

import java.util.Random;

/**
 * Android creates a new instance for each broadcast, so only the static fields carry state from
 * one call to the next.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Inflated once and reused, so the IDLE broadcast can detach the same view that RINGING
     * attached.
     */
    public static View view;
    private static WindowManager windowManager;
    public static GradientDrawable gradientDrawable;
    public AlphaAnimation alphaAnimation;
    private ValueAnimator colorAnimation;
    // Each broadcast gets a new receiver, so the ringing animator is kept here for the idle broadcast to cancel.
    private static ValueAnimator ringingAnimation;
    private int edgeColor = Color.BLUE;
    private SharedPreferences sharedPreferences;
    private WindowManager.LayoutParams params;
    private static View edge;

    @Override
    public void onReceive(final Context context, Intent intent) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // When "enable" is unset (default false) the broadcast is ignored entirely.
        if (sharedPreferences.getBoolean("enable", false)) {

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Cached from the first context seen and reused by later instances.
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            }
            Display display = windowManager.getDefaultDisplay();


            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);


            // Height here is the screen height plus the navigation bar, so the overlay also covers
            // the area behind the bar.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,

                    (int) (context.getResources().getDisplayMetrics().heightPixels + getNavHeight(context.getResources())),
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,

                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);


            // Anchors the window at the top-left so the enlarged height extends downward from the
            // screen's top edge.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // From Android O apps must use TYPE_APPLICATION_OVERLAY for overlay windows, so it
            // replaces the system overlay type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            }
            // For example, 2214 px of display height plus a 126 px navigation bar gives a 2340 px
            // window; the bar adds 0 if the resource is missing.
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels + getNavHeight(context.getResources()));

            if (view == null)
                view = LayoutInflater.from(context).inflate(R.layout.view_lighting, null);


            alphaAnimation = new AlphaAnimation(0.1F, 1.0F);

            alphaAnimation.setDuration(300);
            alphaAnimation.setStartOffset(50);
            alphaAnimation.setFillAfter(true);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }


                public void onAnimationStart(Animation animation) {
                }
            });

            colorAnimation = ValueAnimator.ofFloat(1f, 0f);

            int duration = 1500;
            duration = Math.abs(duration);
            if (duration != 0) {
                int repeatCount = 5000 / duration;
                colorAnimation.setDuration(duration);

            }
            // Scales the 0–255 "opacity" preference to a view alpha; 255 gives 1.0 and 128 gives
            // about 0.50.
            float alpha = sharedPreferences.getInt("opacity", 255) / 255f;

            view.setAlpha(alpha);

            alphaAnimation.setRepeatCount(Animation.INFINITE);
            // Holds the edge view's current background; the stroke effect below replaces it with a
            // new drawable on every frame.
            gradientDrawable = (GradientDrawable) view.findViewById(R.id.edge).getBackground();
            int color1 = context.getResources().getColor(R.color.colorAccent);
            int color2 = context.getResources().getColor(R.color.colorPrimary);
            // The cycle length comes from the "speed" preference in milliseconds, 1000 by default.
            colorAnimation.setDuration(sharedPreferences.getInt("speed", 1000));
            // With effect 0 the value swings 1→0→1 back and forth; any other effect jumps back to
            // 1 after each pass.
            if (sharedPreferences.getInt("effect", 0) == 0)
                colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            else
                colorAnimation.setRepeatMode(ValueAnimator.RESTART);


            // The repaint listener is attached only for RINGING, so an animator built for another
            // state runs without drawing anything.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // Cancels the animator from an earlier RINGING broadcast so that two animators
                // never repaint the same view at once.
                if (ringingAnimation != null) ringingAnimation.cancel();
                ringingAnimation = colorAnimation;

                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {


                        // Effects 0 and 1 paint a moving gradient through the shader view; higher
                        // values draw a colored border on the edge view.
                        if (sharedPreferences.getInt("effect", 0) <= 1) {
                            float widthPixels = view.getWidth();
                            float heightPixels = view.getHeight();
                            float factor = (Float) animation.getAnimatedValue();
                            float docFactor = factor * 1000;
                            // Truncates the animated value to thousandths, for example 0.12345 →
                            // 123.45 → 123 → 0.123.
                            int parsedFactor = (int) docFactor;
                            float newFactor = parsedFactor / 1000.0F;

                            // Shifts the gradient along the view's diagonal; at factor 0.123 on a
                            // 1080 px wide view the start moves 132.84 px, and REPEAT tiling fills
                            // the gap left behind.
                            float newOffset = widthPixels * newFactor;
                            float newOffset2 = heightPixels * newFactor;
                            final LinearGradient linearGradient;

                            // The database is opened and closed on every animation frame to read
                            // the color for the incoming number.
                            Database db = new Database(context);
                            db.openDatabase();
                            int color = db.getColorForContact(phoneNumber);

                            db.closeDatabase();

                            // Every stop uses alpha 200. Effect 0 keeps the contact color up to
                            // 40%, shifts to color2 by 80% and returns by the end; effect 1 jumps
                            // to color2 at 10% and fades back over the rest.
                            if (sharedPreferences.getInt("effect", 0) == 0)
                                linearGradient = new LinearGradient(newOffset, newOffset2, widthPixels + newOffset, heightPixels + newOffset2, new int[]{ColorUtils.setAlphaComponent(color, 200), ColorUtils.setAlphaComponent(color, 200), ColorUtils.setAlphaComponent(sharedPreferences.getInt("color2", Color.BLACK), 200), ColorUtils.setAlphaComponent(color, 200)},
                                        new float[]{0.0F, 0.4f, 0.8f, 1.0f}, Shader.TileMode.REPEAT);
                            else
                                linearGradient = new LinearGradient(newOffset, newOffset2, widthPixels + newOffset, heightPixels + newOffset2, new int[]{ColorUtils.setAlphaComponent(color, 200), ColorUtils.setAlphaComponent(color, 200), ColorUtils.setAlphaComponent(sharedPreferences.getInt("color2", Color.BLACK), 200), ColorUtils.setAlphaComponent(color, 200)},
                                        new float[]{0.0F, 0.1f, 0.1f, 1.0f}, Shader.TileMode.REPEAT);

                            ((CustomTextView) view.findViewById(R.id.shader)).setShader(linearGradient);
                            // Shows the gradient and hides the border so that only one effect is
                            // visible at a time.
                            view.findViewById(R.id.shader).setVisibility(View.VISIBLE);

                            view.findViewById(R.id.edge).setVisibility(View.GONE);
                        } else {
                            // The border effect reverses that visibility and draws on the edge
                            // view instead.
                            view.findViewById(R.id.shader).setVisibility(View.GONE);

                            view.findViewById(R.id.edge).setVisibility(View.VISIBLE);


                            Database db = new Database(context);
                            db.openDatabase();
                            edgeColor = db.getColorForContact(phoneNumber);

                            db.closeDatabase();
                            int color2 = sharedPreferences.getInt("color2", Color.BLACK);
                            // Uses the animation's fraction rather than its value, so ratio 0
                            // gives the contact color and 1 gives color2.
                            float ratio = animation.getAnimatedFraction();

                            // blend the contact color towards color2 by the animation progress
                            edgeColor = Color.rgb((int) ((Color.red(edgeColor) * (1 - ratio)) + (Color.red(color2) * ratio)),

                                    (int) ((Color.green(edgeColor) * (1 - ratio)) + (Color.green(color2) * ratio)),

                                    (int) ((Color.blue(edgeColor) * (1 - ratio)) + (Color.blue(color2) * ratio))

                            );

                            // Each frame gets a new drawable, and the stroke color is the blend at
                            // alpha 200. For example, ratio 0.25 with red channels 200 and 0 gives
                            // 200×0.75 + 0 = 150.
                            gradientDrawable = new GradientDrawable();
                            gradientDrawable.setStroke(sharedPreferences.getInt("thickness", 25), ColorUtils.setAlphaComponent(edgeColor, 200));
                            // Takes eight values, an x and y radius for each of the four corners,
                            // all set from "cornerRadius" (default 50).
                            gradientDrawable.setCornerRadii(new float[]{sharedPreferences.getInt("cornerRadius", 50), sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50), sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50), sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50), sharedPreferences.getInt("cornerRadius", 50)});
                            view.findViewById(R.id.edge).setBackground(gradientDrawable);
                        }
                    }
                });
            }



            try {
                // Posts to the main looper because ValueAnimator needs a Looper thread to run;
                // repetition continues until the IDLE broadcast cancels it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        colorAnimation.start();
                        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);

                    }
                });
            } catch (Exception e) {
                // If posting throws, the animator is started directly on the calling thread
                // instead.
                e.printStackTrace();
                colorAnimation.start();
                colorAnimation.setRepeatCount(ValueAnimator.INFINITE);

            }

            // Before adding the overlay, the API level decides whether overlay permission has to
            // be checked.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                // From API 23 the overlay needs the draw-over-other-apps permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Without the permission nothing is added, but the animator started above
                    // keeps running until IDLE.
                    if (Settings.canDrawOverlays(context)) {
                        // A null window token means the view is not attached, so repeated RINGING
                        // broadcasts do not add it twice, which WindowManager would reject.
                        if (view.getWindowToken() == null) {
                            windowManager.addView(view, params);
                        }
                    }
                } else {
                    if (view.getWindowToken() == null) {
                        windowManager.addView(view, params);
                    }
                }

            }

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // The shared view is removed only if some earlier RINGING broadcast attached it.
                if (view.getWindowToken() != null) {
                    windowManager.removeView(view);
                }
                // This cancels only the animator built for this IDLE broadcast; the next line
                // stops the one left running from RINGING.
                colorAnimation.cancel();
                if (ringingAnimation != null) ringingAnimation.cancel();

            }
        }

    }


    public static int getRandomColor() {

        Random rand = new Random();

        // Each channel comes from nextInt(256), so it is 0–255, and alpha is fixed at 255, so the
        // color is always opaque.
        return Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

    /**
     * Compares the full physical size with the size available to apps; a difference in either
     * dimension counts as software keys.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        boolean hasSoftwareKeys;

        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // For example, a real height of 2340 against a usable 2214 gives 126 > 0, so this returns
        // true.
        hasSoftwareKeys = (realWidth - displayWidth) > 0 ||
                (realHeight - displayHeight) > 0;
        return hasSoftwareKeys;
    }

    public int getStatusBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such system dimension exists, and the method then
        // returns 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Returns the system navigation bar height in pixels, or 0 when the platform defines no such
     * dimension.
     */
    public static float getNavHeight(Resources resources) {
        float result = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }


        return result;
    }


}
