/*
 * Tests the Exit screen's grid of promoted apps against a local HTTP server from AppAdsServer,
 * which answers with entries read from stubs/appads/posts.txt. Before each test the server starts
 * on a free port and the JVM proxy properties point at it. Java_Grid_Utils.packArr2 is also reset
 * and a Weather launcher app is installed. After each test the server stops and the proxy
 * properties are removed. openWithGrid builds Exit and waits for the grid's adapter, and labels
 * reads back the titles the adapter renders, so assertions compare sets of shown names.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import appads.AppAdsServer;
import belsara.edge.notification.appicon.Java_Grid_Utils;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private HttpServer server;

    @Before
    public void startTheAdServerStandIn() throws Exception {
        // The stand-in serves notes, weather and compass; weather is installed already.
        server = AppAdsServer.start(0, Paths.get("stubs/appads/posts.txt"));
        // HTTP connections that honour these JVM proxy properties go to the local server, whatever
        // host the app's ad URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // This field is static, so it is reset to null here to keep one test's value out of the
        // next.
        Java_Grid_Utils.packArr2 = null;
        ApplictionActivityTest.installLauncherApp("com.example.weather", "Weather");
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so that later tests in the same JVM don't send HTTP through the port of a server
        // that has already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens Exit and waits for the promoted apps to reach the grid. */
    private static ActivityController<Exit> openWithGrid() throws InterruptedException {
        ActivityController<Exit> controller = Robolectric.buildActivity(Exit.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridView);
        // The adapter only appears after the server's answer is handled, so each round sleeps in
        // real time and then idles the main looper to run what was posted. After 200 rounds, about
        // 5 seconds, it returns even if the adapter is still null.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private static Set<String> labels(GridView grid) {
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh cell for each
            // position; the set drops duplicate titles and ignores order.
            View cell = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
        }
        return labels;
    }

    @Test
    public void theGridShowsServedAppsThatAreNotInstalledAndATapOpensTheStore() throws Exception {
        Exit exit = openWithGrid().get();
        GridView grid = exit.findViewById(R.id.gridView);

        assertEquals(View.VISIBLE, exit.findViewById(R.id.add_scroll1).getVisibility());
        assertEquals(Set.of("Notes", "Compass"), labels(grid));
        String first = (String) grid.getAdapter().getItem(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + first.split("_")[0], store.getDataString());

        // The first Exit is finishing after ivok, so a second one is built to check that ivcancel
        // also finishes the screen.
        exit.findViewById(R.id.ivok).performClick();
        assertTrue(exit.isFinishing());
        Exit no = openWithGrid().get();
        no.findViewById(R.id.ivcancel).performClick();
        assertTrue(no.isFinishing());
    }

    @Test
    public void anAppInstalledWhileAwayLeavesTheGridOnResume() throws Exception {
        ActivityController<Exit> controller = openWithGrid();
        GridView grid = controller.get().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());

        ApplictionActivityTest.installLauncherApp("com.example.notes", "Notes");
        // Notes, installed after the grid was filled, must be gone after the pause and resume,
        // leaving only Compass.
        controller.pause().resume();
        assertEquals(Set.of("Compass"), labels(grid));
    }

    @Test
    public void offlineTheGridHidesAndAToastAsksForInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. No waiting loop is needed because
        // no answer is expected; one idle lets the toast and visibility changes posted during
        // setup run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, exit.findViewById(R.id.add_scroll1).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.rrad).getVisibility());
        assertNull(((GridView) exit.findViewById(R.id.gridView)).getAdapter());
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }
}
