/*
 * Tests the edge-lighting overlays that NotificationService adds for posted notifications and
 * CallReceiver adds for phone-state broadcasts, plus EdgeLightingView used on its own. setUp
 * grants overlay permission and clears the overlay view and WindowManager that both classes hold
 * statically. It also turns on the "enableNotification" and "enable" preferences and stores
 * com.example.chat with colour red in Database. post and ring drive the code, then run the main
 * looper one task at a time for 300 ms so timed animation steps fire at their own clock times.
 * overlays() lists the views currently added to the shadow WindowManager, which is how each test
 * sees whether lighting is showing.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import belsara.edge.notification.receiver.CallReceiver;
import belsara.edge.notification.service.NotificationService;

/** Notification lighting, call lighting and the EdgeLightingView. */
@RunWith(RobolectricTestRunner.class)
public class LightingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        // Granted before each test so overlays can be added; one test withdraws it to check that
        // nothing lights.
        ShadowSettings.setCanDrawOverlays(true);
        // Both keep their overlay and the WindowManager of the first context in static fields.
        NotificationService.view = null;
        CallReceiver.view = null;
        // Cleared by reflection so the next overlay is added through this test's WindowManager,
        // the one overlays() inspects.
        ReflectionHelpers.setStaticField(NotificationService.class, "windowManager", null);
        ReflectionHelpers.setStaticField(CallReceiver.class, "windowManager", null);
        // "enableNotification" gates notification lighting and "enable" gates call lighting, as
        // the tests that turn each one off show.
        preferences.edit().putBoolean("enableNotification", true).putBoolean("enable", true).commit();
        Database database = new Database(context);
        database.openDatabase();
        // post() sends notifications from this package, so red is the app colour the effect-2 test
        // expects to see blended.
        database.addApp(new AppDetail("com.example.chat", "Chat", Color.RED));
        database.closeDatabase();
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Runs the main looper's tasks one at a time, each at its own time, while the condition holds. */
    private static void runWhile(BooleanSupplier condition) {
        // The loop runs at most 1000 tasks, so a repeating animation cannot keep it going forever;
        // it also stops as soon as the condition turns false.
        for (int i = 0; i < 1000 && condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void runFor(long millis) {
        // The condition is checked before each task and the clock jumps to each task's time, so
        // the run can pass end by up to one task's delay.
        long end = SystemClock.uptimeMillis() + millis;
        runWhile(() -> SystemClock.uptimeMillis() < end);
    }

    private static void post(boolean ongoing) {
        Notification notification = new Notification();
        if (ongoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // A fresh service is created for each post and onNotificationPosted is called directly.
        // The StatusBarNotification carries package com.example.chat, id 1, the given notification
        // and the current user, with its other fields empty or zero.
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0, notification,
                        Process.myUserHandle(), null, 0));
        // The 300 ms let the overlay be added and its first animation steps run before the caller
        // checks it.
        runFor(300);
    }

    private void ring(String state) {
        // The broadcast goes out through the application context; runFor then lets it reach the
        // receiver and start or stop the lighting.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        runFor(300);
    }

    /** The sweep of effects 0 and 1: the shader view shows the border, the plain edge hides. */
    private static void assertSweep(View overlay) {
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.shader).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.edge).getVisibility());
        // CustomTextView exposes its paint, so the test reads the shader directly: a
        // LinearGradient means the sweeping border is drawn.
        assertTrue(((CustomTextView) overlay.findViewById(R.id.shader)).paint.getShader() instanceof LinearGradient);
    }

    /** Effect 2: the edge's stroke blends from red towards blue, at alpha 200 and the stored thickness. */
    private static void assertRedBlendingToBlue(View overlay) {
        assertEquals(View.GONE, overlay.findViewById(R.id.shader).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.edge).getVisibility());
        ShadowGradientDrawable edge = Shadow.extract(overlay.findViewById(R.id.edge).getBackground());
        int stroke = edge.getStrokeColor();
        assertEquals(200, Color.alpha(stroke));
        assertEquals(0, Color.green(stroke));
        // Red above blue above zero, with green at zero, means the stroke sits partway from red to
        // blue rather than at either end.
        assertTrue(Color.red(stroke) > Color.blue(stroke) && Color.blue(stroke) > 0);
        // setUp writes no "thickness", so 25 is the width in use without one.
        assertEquals(25, edge.getStrokeWidth());
    }

    @Test
    public void aNotificationLightsTheEdgesForThreeSweeps() {
        for (int effect = 0; effect < 2; effect++) {
            preferences.edit().putInt("effect", effect).commit();
            // start is taken before post, so the measured time includes post's own 300 ms; the
            // assert below needs the overlay removed between 3000 and 3099 ms after the post
            // began.
            long start = SystemClock.uptimeMillis();
            post(false);
            assertTrue(overlays().contains(NotificationService.view));
            assertSweep(NotificationService.view);
            // The lambda reads NotificationService.view on each check, so it follows whichever
            // view the service holds; the loop ends once that view leaves the WindowManager.
            runWhile(() -> overlays().contains(NotificationService.view));
            long lit = SystemClock.uptimeMillis() - start;
            assertTrue("lit for " + lit + " ms", lit >= 3000 && lit < 3100);
        }
    }

    @Test
    public void effect2BlendsTheAppColourTowardsColor2() {
        preferences.edit().putInt("effect", 2).putInt("color2", Color.BLUE).commit();
        post(false);
        assertRedBlendingToBlue(NotificationService.view);
    }

    @Test
    public void ongoingDisabledOrWithoutOverlayPermissionNothingLights() {
        // Each post runs only 300 ms, about 900 ms in all, well under the 3000 ms an overlay stays
        // lit. An overlay from any of the three posts would therefore still be listed at the
        // single check below.
        post(true);
        preferences.edit().putBoolean("enableNotification", false).commit();
        post(false);
        preferences.edit().putBoolean("enableNotification", true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        post(false);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void ringingLightsTheEdgesUntilTheCallEnds() {
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(overlays().contains(CallReceiver.view));
        assertSweep(CallReceiver.view);
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(overlays().contains(CallReceiver.view));
    }

    @Test
    public void callEffect2BlendsColor1TowardsColor2AndNothingLightsWhenOff() {
        preferences.edit().putInt("effect", 2).putInt("color1", Color.RED).putInt("color2", Color.BLUE).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertRedBlendingToBlue(CallReceiver.view);
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        // The ringing animator stops with the call: it paints no new stroke after the idle broadcast.
        GradientDrawable last = CallReceiver.gradientDrawable;
        runFor(100);
        assertSame(last, CallReceiver.gradientDrawable);

        // Effect 2 and both colours stay set, so only the "enable" flag keeps the ringing from
        // adding an overlay.
        preferences.edit().putBoolean("enable", false).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void edgeLightingViewAnimatesItsBorderStroke() {
        EdgeLightingView view = new EdgeLightingView(context);
        view.setLightingColor(Color.RED);
        view.setAlphaColor(180);
        view.setStrokeWidth(10f);
        // No service or receiver is involved: the view animates its own background, sampled after
        // 50 ms and again 100 ms later.
        view.startLighting();
        runFor(50);
        int early = ((ShadowGradientDrawable) Shadow.extract(view.getBackground())).getStrokeColor();
        runFor(100);
        int later = ((ShadowGradientDrawable) Shadow.extract(view.getBackground())).getStrokeColor();

        // Alpha stays at the value given to setAlphaColor while the colour itself moves, with red
        // falling between the two samples.
        assertEquals(180, Color.alpha(early));
        assertEquals(180, Color.alpha(later));
        assertNotEquals(early, later);
        assertTrue(Color.red(early) > Color.red(later));
    }
}
