/*
 * Shows the apps stored in the database with their chosen colors and lets the user add more.
 * onCreate loads the stored list into a SelectedAppAdapter. The add button opens a dialog listing
 * launcher apps that are not yet stored, and picking one opens a color chooser whose callback
 * saves the app and rebuilds the list from the database. appDetails is the shared state, read both
 * by the filter in the dialog and by the refresh after a save. Back shows the full-screen ad first
 * when it is ready.
 */
package belsara.edge.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class ApplictionActivity extends Activity {
    private ListView list_selected_apps;
    ImageView btn_pick_app, btn_back;
    ArrayList<AppDetail> appDetails = new ArrayList<AppDetail>();
    private SharedPreferences sharedPreferences;
    private AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_selection);

        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.loadAd();

        // Init must run before Resize, which sets layout params on the views Init looks up; these
        // calls and initBannerAd all need the content view to be set first.
        initBannerAd();
        Init();
        Resize();
        // Read only later, when an item in the add dialog gives a new app its default color.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Database database = new Database(getApplicationContext());
        database.openDatabase();
        // The list is read once here and replaced only after a save in the color callback.
        appDetails = database.getAppDetails();
        database.closeDatabase();
        list_selected_apps.setAdapter(new SelectedAppAdapter(this, appDetails));


        btn_pick_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateGroupDialog();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Builds the pick-app dialog sized to the screen, fills it with launcher apps that are not yet
     * stored, and wires item clicks to the color chooser.
     */
    private void showCreateGroupDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_apps);
        RelativeLayout relative1 = dialog.findViewById(R.id.Relative1);
        ListView list_apps = dialog.findViewById(R.id.list_apps);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // Sizes scale from a 1080x1920 reference with integer division; on a 720x1280 screen the
        // margin is 1280*30/1920 = 20 px and the panel is 577 by 885 px.
        int margin = height * 30 / 1920;
        LinearLayout.LayoutParams relative1Params = new LinearLayout.LayoutParams(width * 866 / 1080,
                height * 1328 / 1920);
        relative1Params.gravity = Gravity.CENTER;
        relative1.setPadding(margin, margin, margin, margin);
        list_apps.setPadding(margin, margin, margin, margin);


        relative1.setLayoutParams(relative1Params);

        final PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher query returns one entry per launchable activity, so a package with two
        // launcher activities appears twice here.
        final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
        List<ApplicationInfo> listInstalledApps = new ArrayList<ApplicationInfo>();

        // Collect each launcher app's ApplicationInfo once, skipping duplicate packages
        for (ResolveInfo info : pkgAppsList) {
            if (listInstalledApps.size() > 0) {
                {
                    // An entry is appended only when the scan reaches the last element without a
                    // match. The list then holds one more item, so the next pass compares the new
                    // entry with itself, matches and breaks, which ends the scan.
                    for (int i = 0; i < listInstalledApps.size(); i++) {
                        if (listInstalledApps.get(i).packageName.equals(info.activityInfo.applicationInfo.packageName))
                            break;
                        else if (i == listInstalledApps.size() - 1 && !listInstalledApps.get(i).packageName.equals(info.activityInfo.applicationInfo.packageName)) {
                            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                            listInstalledApps.add(appInfo);


                        }
                    }
                }
            } else
                listInstalledApps.add(info.activityInfo.applicationInfo);

        }

        final ArrayList<ApplicationInfo> newApps = new ArrayList<ApplicationInfo>();
        // Kept for the item click callback, which reopens it for every save.
        final Database database = new Database(getApplicationContext());
        database.openDatabase();
        database.closeDatabase();

        // Offer only apps that are not already in the selected list
        for (ApplicationInfo info : listInstalledApps) {
            // All three branches apply the same check against the stored package names; only the
            // first two also log each offered package.
            if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                if (appDetails.size() > 0) {
                    // With stored apps, an app is offered once the scan reaches the last stored
                    // entry with no package-name match, because a match at any index breaks first.
                    // Only the installed app's name is trimmed.
                    for (int j = 0; j < appDetails.size(); j++) {
                        if (info.packageName.trim().equals(appDetails.get(j).getPackageName()))
                            break;
                        else if (j == appDetails.size() - 1 && !info.packageName.trim().equals(appDetails.get(j))) {
                            newApps.add(info);
                            Log.d("apsssss", info.packageName);
                        }
                    }

                } else {
                    // With nothing stored yet, every app is offered.
                    newApps.add(info);
                    Log.d("apsssss", info.packageName);
                }
            } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if (appDetails.size() > 0) {
                    for (int j = 0; j < appDetails.size(); j++) {
                        if (info.packageName.trim().equals(appDetails.get(j).getPackageName()))
                            break;
                        else if (j == appDetails.size() - 1 && !info.packageName.trim().equals(appDetails.get(j))) {
                            newApps.add(info);
                            Log.d("apsssss", info.packageName);


                        }
                    }


                } else {
                    newApps.add(info);
                    Log.d("apsssss", info.packageName);
                }

            } else {
                if (appDetails.size() > 0) {
                    for (int j = 0; j < appDetails.size(); j++) {
                        if (info.packageName.trim().equals(appDetails.get(j).getPackageName()))
                            break;
                        else if (j == appDetails.size() - 1 && !info.packageName.trim().equals(appDetails.get(j))) {
                            newApps.add(info);


                        }
                    }


                } else {
                    newApps.add(info);
                }
            }

        }


        list_apps.setAdapter(new AppAdapter(newApps, this));

        list_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new entry starts with the color saved under "color1", or blue if none is
                // saved, and that value is overwritten by the chosen color before it is stored.
                final AppDetail appDetail = new AppDetail(newApps.get(position).packageName, newApps.get(position).loadLabel(getPackageManager()).toString(), sharedPreferences.getInt("color1", Color.BLUE));
                Utils.showColorDialog(ApplictionActivity.this, new ColorSelected() {
                    @Override
                    public void colorSelected(int color) {
                        appDetail.setAppColor(color);
                        // Saving reopens the database, stores the app, rereads the whole list into
                        // appDetails and rebuilds the adapter, so the next dialog also filters out
                        // this app.
                        database.openDatabase();
                        database.addApp(appDetail);
                        appDetails = database.getAppDetails();
                        list_selected_apps.setAdapter(new SelectedAppAdapter(ApplictionActivity.this, appDetails));
                        database.closeDatabase();

                    }
                }, null);

                // The pick dialog closes right after the color chooser is shown, without waiting
                // for a color.
                dialog.dismiss();


            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void Init() {
        list_selected_apps = findViewById(R.id.list_selected_apps);
        btn_pick_app = findViewById(R.id.btn_pick_app);
        btn_back = findViewById(R.id.btn_back);
    }

    /**
     * Scales the back and add buttons from the same 1080x1920 reference; on a 720x1280 screen the
     * back button is 40 by 40 px with a 33 px left margin and a 23 px top margin.
     */
    private void Resize() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                width * 60 / 1080, height * 60 / 1920);
        int margin = height * 50 / 1920;
        backParams.setMargins(margin, height * 35 / 1920, 0, 0);
        btn_back.setLayoutParams(backParams);

        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
                width * 166 / 1080, height * 168 / 1920);
        addParams.setMargins(0, margin, 0, 0);
        addParams.gravity = Gravity.CENTER;
        btn_pick_app.setLayoutParams(addParams);


    }

    @Override
    public void onBackPressed() {
        // When the full-screen ad has loaded, showing it replaces the back press, and only its
        // dismissal finishes the activity; the other listener methods do nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();

                }
            });
            interstitialAd.show();

        } else {
            // Without a loaded ad, the default back handling runs and finish is also called.
            super.onBackPressed();
            finish();

        }


    }

    private void initBannerAd() {
        // The banner is added to banner_container and loaded, so the content view must be set
        // before this runs.
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }


}
