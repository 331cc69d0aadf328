/*
 * Shows a colored edge-lighting overlay across the whole screen when a notification that is not
 * ongoing is posted, but only if the "enableNotification" preference is on. onNotificationPosted
 * builds window layout params sized to the screen, reusing one overlay view held in a static
 * field. It then creates a ValueAnimator whose update listener repaints either a stroked rounded
 * border or a moving linear-gradient shader, using the posting app's color from Database and the
 * "color2" preference. The animator's start listener attaches the view to the WindowManager and
 * its end listener detaches it, so the overlay lasts only as long as the animation.
 */
package belsara.edge.notification.service;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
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

@SuppressLint("OverrideAbstract")
public class NotificationService extends NotificationListenerService {
    /**
     * Created lazily on the first qualifying notification and reused by every later one.
     */
    private static WindowManager windowManager;

    /**
     * Inflated once and shared by all notifications, so overlapping notifications drive the same
     * overlay; attaching and detaching are guarded by its window token.
     */
    public static View view;
    private static View edge;
    public AlphaAnimation alphaAnimation;
    private WindowManager.LayoutParams params;

    /**
     * Replaced on each qualifying notification; the end listener compares against it so only the
     * newest animator detaches the view.
     */
    private ValueAnimator colorAnimation;

    /**
     * Reloaded from the database at the start of every border-mode frame before blending, so the
     * blend does not build up across frames.
     */
    private int edgeColor = Color.BLUE;

    /**
     * First taken from the edge view's background, then replaced by a new drawable on every
     * border-mode frame.
     */
    public static GradientDrawable gradientDrawable;

    private SharedPreferences sharedPreferences;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A failure in the superclass call is only logged, and handling of the notification
        // continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                super.onNotificationPosted(sbn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ongoing notifications never trigger the effect; only dismissible ones do.
        if (!sbn.isOngoing()) {
            // Preferences are read again per notification, so settings changes apply from the next
            // notification on.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (sharedPreferences.getBoolean("enableNotification", false)) {
                if (windowManager == null)
                    windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(new DisplayMetrics());
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        (int) (getApplicationContext().getResources().getDisplayMetrics().heightPixels + getNavHeight(getApplicationContext().getResources())),
                        0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                        PixelFormat.TRANSLUCENT);
                // These are the params actually used: a full-screen window that never takes focus
                // or touch events, so input passes to whatever is underneath.
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                        PixelFormat.TRANSLUCENT);
                // Anchoring at the top-left lets the taller height set below extend down over the
                // navigation bar area.
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows over other
                // apps instead of the system overlay type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // Example: a usable height of 2200 px with a 126 px navigation bar gives 2326 when
                // soft keys are detected, otherwise 2200.
                final float overlayHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels + (hasSoftKeys(windowManager) ? getNavHeight(getApplicationContext().getResources()) : 0);
                params.height = (int) overlayHeight;
                if (view == null) {
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_notification_lighting, null);
                }
                // Fades from 0.1 to full opacity over 300 ms after a 50 ms delay and holds the end
                // value; it is set to repeat without end below.
                alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setStartOffset(50);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Runs from 1 to 0; shader mode uses this value as progress, while border mode
                // uses the elapsed fraction instead.
                colorAnimation = ValueAnimator.ofFloat(1f, 0f);
                int duration = 1500;
                if (Math.abs(duration) != 0) {
                    int repeatCount = 5000 / Math.abs(duration);
                }
                // Maps the 0–255 opacity setting to view alpha, e.g. 128 becomes about 0.502.
                float alpha = (sharedPreferences.getInt("opacity", 255)) / 255f;
                view.setAlpha(alpha);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                gradientDrawable = (GradientDrawable) view.findViewById(R.id.edge)
                        .getBackground();
                // The speed setting is the length of one cycle in milliseconds.
                colorAnimation.setDuration(sharedPreferences.getInt("speed", 1000));
                // Effect 0 plays each cycle back and forth so the gradient sweeps to and fro; any
                // other value jumps back to the start.
                if (sharedPreferences.getInt("effect", 0) == 0) {
                    colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
                } else {
                    colorAnimation.setRepeatMode(ValueAnimator.RESTART);
                }
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // An effect value above 1 selects border mode, which shows the edge view
                        // and hides the shader view.
                        if (sharedPreferences.getInt("effect", 0) > 1) {
                            view.findViewById(R.id.shader).setVisibility(View.GONE);
                            view.findViewById(R.id.edge).setVisibility(View.VISIBLE);
                            // The database is opened and closed on every frame to look up the
                            // color stored for the posting app's package.
                            Database database = new Database(getApplicationContext());
                            database.openDatabase();
                            edgeColor = database.getColorForApp(sbn.getPackageName());
                            database.closeDatabase();
                            int color2 = sharedPreferences.getInt("color2", Color.BLACK);
                            // Blends linearly from the app color to color2; e.g. a red channel of
                            // 255 against 0 at ratio 0.25 gives 0×0.25 + 255×0.75 = 191.
                            float ratio = animation.getAnimatedFraction();
                            float ratioreverse = 1.0f - ratio;
                            int curred = Color.red(edgeColor);
                            int curgreen = Color.green(edgeColor);
                            int curblue = Color.blue(edgeColor);
                            int resultRed = (int) (Color.red(color2) * ratio + curred * ratioreverse);
                            int resultGreen = (int) (Color.green(color2) * ratio + curgreen * ratioreverse);
                            int resultBlue = (int) (Color.blue(color2) * ratio + curblue * ratioreverse);
                            edgeColor = Color.rgb(resultRed, resultGreen, resultBlue);
                            // Stroke thickness defaults to 25 px, and the color gets alpha 200 out
                            // of 255.
                            gradientDrawable = new GradientDrawable();
                            gradientDrawable
                                    .setStroke(sharedPreferences.getInt("thickness", 25),
                                            ColorUtils.setAlphaComponent(edgeColor, 200));
                            // The eight entries are the x and y radii of the four corners, all set
                            // from the one cornerRadius setting.
                            gradientDrawable.setCornerRadii(new float[]{
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50),
                                    sharedPreferences.getInt("cornerRadius", 50)});
                            view
                                    .findViewById(R.id.edge)
                                    .setBackground(gradientDrawable);
                        } else {
                            float width = view.getWidth();
                            float height = view.getHeight();
                            // Truncates the animated value to three decimals, e.g. 0.12345 becomes
                            // 0.123.
                            float animationProgress = (int) ((float) animation.getAnimatedValue() * 1000f) / 1000f;
                            // Offsetting the gradient's start by progress times the view size
                            // slides it diagonally as the value falls from 1 to 0, and REPEAT
                            // tiling fills the uncovered area.
                            width *= animationProgress;
                            height *= animationProgress;
                            Database database = new Database(getApplicationContext());
                            database.openDatabase();
                            int color = database.getColorForApp(sbn.getPackageName());
                            database.closeDatabase();
                            Shader shader;
                            // Effect 0 keeps the app color up to 0.4, blends to color2 by 0.8 and
                            // back by 1; the other stops repeat 0.1, giving a hard switch to
                            // color2 that fades back over the rest.
                            if (sharedPreferences.getInt("effect", 0) == 0) {
                                shader = new LinearGradient(width, height,
                                        view.getWidth() + width,
                                        view.getHeight() + height,
                                        new int[]{
                                                ColorUtils.setAlphaComponent(color, 200),
                                                ColorUtils.setAlphaComponent(color, 200),
                                                ColorUtils.setAlphaComponent(sharedPreferences.getInt("color2",
                                                        Color.BLACK), 200),
                                                ColorUtils.setAlphaComponent(color, 200)},
                                        new float[]{0f, 0.4f, 0.8f, 1f}, Shader.TileMode.REPEAT);
                            } else {
                                shader = new LinearGradient(width, height,
                                        view.getWidth() + width,
                                        view.getHeight() + height,
                                        new int[]{
                                                ColorUtils.setAlphaComponent(color, 200),
                                                ColorUtils.setAlphaComponent(color, 200),
                                                ColorUtils.setAlphaComponent(sharedPreferences.getInt("color2",
                                                        Color.BLACK), 200),
                                                ColorUtils.setAlphaComponent(color, 200)},
                                        new float[]{0f, 0.1f, 0.1f, 1f}, Shader.TileMode.REPEAT);
                            }
                            ((CustomTextView) view.findViewById(R.id.shader)).setShader(shader);
                            // Shader mode shows the shader view and hides the edge view, the
                            // reverse of border mode.
                            view.findViewById(R.id.shader).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.edge).setVisibility(View.GONE);
                        }
                    }
                });
                // Ties the overlay's attachment to the animator's life: attach on start, detach on
                // end.
                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // From Android M the view is added only if overlay permission is granted;
                        // the null-token check skips adding a view that is already attached.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(getApplicationContext())) {
                                if (view.getWindowToken() == null)
                                    windowManager.addView(view, params);
                            }
                        } else {
                            if (view.getWindowToken() == null)
                                windowManager.addView(view, params);
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed only if it is still attached, so an earlier removal
                        // cannot cause a second removeView call, and only by the newest animator,
                        // so an earlier notification's end leaves a later one's effect showing.
                        if (animation == colorAnimation && view.getWindowToken() != null)
                            windowManager.removeView(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // The final copy lets the runnable start this notification's animator even if
                // colorAnimation is later replaced.
                final ValueAnimator animator = colorAnimation;
                try {
                    // Posting to the main looper starts the animator there, so its update and
                    // listener callbacks that change the view run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            animator.start();
                            // A repeat count of 2 gives three passes in total, e.g. 3000 ms at a
                            // speed of 1000.
                            animator.setRepeatCount(2);
                        }
                    });
                } catch (Exception e) {
                    // If posting fails, the animator is started directly on the current thread
                    // instead.
                    e.printStackTrace();
                    colorAnimation.start();
                    colorAnimation.setRepeatCount(2);
                }
            }
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Looks up the platform's navigation bar height resource, returning 0 when the resource is
     * missing.
     */
    public static float getNavHeight(Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Same lookup as getNavHeight but for the status bar height, returning 0 when the resource is
     * missing.
     */
    public int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Detects on-screen navigation keys by comparing the real display size with the usable app
     * area.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Example: a real 1080×2400 display against a usable 1080×2274 gives true; in landscape
        // the width gap is what counts.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

}
