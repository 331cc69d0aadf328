/*
 * Shows an exit confirmation screen with a banner ad and a row of promoted apps fetched from a
 * remote list. onCreate sizes the confirm and cancel buttons relative to the screen and, when
 * online, starts GetImagebennerIcon. That task downloads the list in the background, keeps only
 * entries whose package is not installed, and stores them in the static Java_Grid_Utils.packArr2.
 * onPostExecute then builds the grid over that list, and onResume prunes entries installed since,
 * reshuffles and refreshes the grid. Confirm closes the task's activities; cancel returns to the
 * previous screen.
 */
package belsara.edge.notification;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import belsara.edge.notification.appicon.Java_Grid_Utils;
import belsara.edge.notification.appicon.SimpleAdapter2;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exit extends Activity {

    ImageView yes, no;
    RelativeLayout rrad;
    TextView text;
    /**
     * Container of the promoted-app grid; hidden until the network check in getAppIcons passes.
     */
    private LinearLayout add_scroll;
    private GridView gridViewapps;
    /**
     * Created only in onPostExecute, so it stays null until the background load finishes; onResume
     * relies on its outer catch during that window.
     */
    private SimpleAdapter2 adapter;

    /**
     * Banner ad view, kept so onDestroy can release it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);

        // Ad setup failures are swallowed so the rest of the screen still builds.
        try {
            initBannerAd();
        } catch (Exception e){

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fetch result can only be delivered on the main thread after onCreate returns, so
        // wiring the buttons after starting it is safe in order.
        getAppIcons();

        yes = findViewById(R.id.ivok);
        no = findViewById(R.id.ivcancel);
        text = findViewById(R.id.tvtext);

        // Sizes scale from a 1080x1920 reference: on a 720x1280 screen the button becomes
        // 720*300/1080 = 200 by 1280*120/1920 = 80 pixels. Multiplying before dividing keeps
        // integer math from truncating the fraction to zero.
        LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*300/1080,getResources().getDisplayMetrics().heightPixels*120/1920);
        // The top margin is also derived from screen width; this left margin mirrors the right
        // margin on the cancel button so the pair sits symmetrically.
        param.setMargins(getResources().getDisplayMetrics().widthPixels*170/1080,getResources().getDisplayMetrics().widthPixels*70/1080,0,0);
        yes.setLayoutParams(param);

        LinearLayout.LayoutParams param1 =new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*300/1080,getResources().getDisplayMetrics().heightPixels*120/1920);
        param1.setMargins(0,getResources().getDisplayMetrics().widthPixels*70/1080,getResources().getDisplayMetrics().widthPixels*170/1080,0);
        no.setLayoutParams(param1);

        // The params object is changed in place before the first layout pass, so no
        // setLayoutParams call is needed; height becomes 350/1080 of the screen width.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)findViewById(R.id.rrad).getLayoutParams();
        layoutParams.height= getResources().getDisplayMetrics().widthPixels*350/1080;

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and every activity below it in the task with the same
                // affinity, which leaves the app.
                finishAffinity();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default back handling finishes this screen and returns to the activity that
                // opened it.
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Null when initBannerAd threw before the view was created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // drop promoted apps that have been installed in the meantime
        ArrayList<String> arr = new ArrayList<String>();
        try {

            // An entry's package name is the text before its first underscore, so "com.a.b_x"
            // checks "com.a.b". Matches are collected first and removed afterwards so the list is
            // not changed while being indexed.
            for (int i = 0; i < Java_Grid_Utils.packArr2.size(); i++) {
                try {
                    boolean installed = checkPackageExist(Java_Grid_Utils.packArr2.get(i).split("_")[0]);
                    if (installed) {
                        arr.add(Java_Grid_Utils.packArr2.get(i));
                    }
                } catch (Exception e) {

                }
            }

            // removeAll drops every equal string, so duplicate entries leave together. On the
            // first resume the adapter is still null, and the outer catch absorbs the notify call.
            Java_Grid_Utils.packArr2.removeAll(arr);
            Collections.shuffle(Java_Grid_Utils.packArr2);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    /**
     * Widens the grid to one cell width per item so all items fit in a single row: with cells
     * measuring 200 pixels and 5 items the grid gets 1000 pixels. Only the first cell is measured,
     * so all cells are taken to be the same width.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = 0;
        int columnCount = listAdapter.getCount();
        View cell = listAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED for both axes, so the cell reports its natural size.
        cell.measure(0, 0);
        desiredWidth = cell.getMeasuredWidth() * columnCount;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = desiredWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * Reports whether the package is installed: getPackageInfo throws for an unknown name, and any
     * exception counts as not installed.
     */
    private boolean checkPackageExist(String packageName) {
        boolean found = true;
        PackageManager packageManager=getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * Expects a body shaped like {"data":{"posts":[...]}} and returns the entries whose package,
     * the part before the first underscore, is not installed. Invalid JSON or a missing key yields
     * an empty list; a single item that fails is skipped.
     */
    private ArrayList<String> getUninstalledApps(String body) {
        ArrayList<String> apps = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null) {
                apps.clear();

                JSONArray posts = dataObject.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    try {
                        boolean installed = checkPackageExist(posts.getString(i).split("_")[0]);
                        if (!installed) {
                            apps.add(posts.getString(i));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e) {
        }
        return apps;
    }

    private void getAppIcons() {

        // The strip starts hidden so nothing shows before the network check.
        add_scroll = findViewById(R.id.add_scroll1);
        add_scroll.setVisibility(View.GONE);

        gridViewapps = findViewById(R.id.gridView);
        rrad = findViewById(R.id.rrad);

        if (isNetworkAvailable()) {
            add_scroll.setVisibility(View.VISIBLE);
            try {
                // The package name sent to the service comes from a string resource; the task runs
                // on a background thread and reports back in onPostExecute.
                new GetImagebennerIcon().execute(getResources().getString(R.string.app_icon_packagename_exitscreen));
            } catch (Exception e) {

            }
        } else {
            add_scroll.setVisibility(View.GONE);
            // Offline, the whole ad area is hidden along with the strip, and the user is told to
            // connect.
            rrad.setVisibility(View.GONE);
            Toast.makeText(Exit.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the promoted-app list off the main thread and returns true only when at least one
     * uninstalled entry remains.
     */
    public class GetImagebennerIcon extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(String... strings) {
            try {
                // A null or empty package name skips the request and leaves an empty list.
                if (strings[0] != null && !strings[0].equalsIgnoreCase("")) {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("http://appads.example/getappads.php?package=" + strings[0])
                            .get()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("cache-control", "no-cache")
                            .build();

                    // The shared list is reset before the request, so a failed request leaves it
                    // empty instead of holding a previous result.
                    Java_Grid_Utils.packArr2 = new ArrayList<String>();

                    try {
                        Response response = client.newCall(request).execute();
                        // A non-success status closes the response and jumps to the catch below,
                        // leaving the list empty.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new Exception("Unexpected code " + response);
                        }

                        // Reading the body blocks, which is acceptable here on the background
                        // thread.
                        Java_Grid_Utils.packArr2 = getUninstalledApps(response.body().string());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Java_Grid_Utils.packArr2 = new ArrayList<String>();
                }
                if (Java_Grid_Utils.packArr2.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // Records in the shared flag whether any apps were loaded.
            Java_Grid_Utils.packageisLoad2 = s;
            try {
                // One column per entry lays the apps out in a single row; setDynamicWidth then
                // widens the grid to match.
                gridViewapps.setNumColumns(Java_Grid_Utils.packArr2.size());

                adapter = new SimpleAdapter2(Exit.this);
                // Shuffled before the adapter is attached so each load shows the apps in a
                // different order.
                Collections.shuffle(Java_Grid_Utils.packArr2);
                gridViewapps.setAdapter(adapter);
                setDynamicWidth(gridViewapps);
            } catch (Exception e) {

            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            activeNetworkInfo.isConnected();
        }

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Creates a rectangle banner 250 high with the placement id from resources, adds it to the
     * banner container, then starts loading it.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.facebook_rectangle_id), AdSize.RECTANGLE_HEIGHT_250);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);


        adView.loadAd();
    }
}
