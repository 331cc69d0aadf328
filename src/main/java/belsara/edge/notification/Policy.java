/*
 * Shows a bundled HTML policy page from the app's assets in a WebView, with a progress dialog
 * shown when each page starts loading and dismissed when it finishes.
 */
package belsara.edge.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Policy extends Activity {

    ProgressDialog p;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        webView = findViewById(R.id.web);
        p = new ProgressDialog(this);
        p.setMessage("Loading...");

        // Setting a client keeps link navigation inside this WebView and ties the dialog to every
        // page load, including followed links.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                p.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                p.dismiss();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/Baxley Policy.html");
    }
}
