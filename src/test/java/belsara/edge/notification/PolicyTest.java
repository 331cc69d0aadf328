/*
 * Checks that Policy loads a page from the app's assets into its WebView and that this asset
 * exists and contains "Privacy Policy".
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    @Test
    public void opensTheBundledPolicyPage() throws Exception {
        Policy activity = Robolectric.buildActivity(Policy.class).setup().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/Baxley Policy.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
    }
}
