/*
 * Main screen: it toggles the stored "enable" flag and opens the effect and settings screens, with
 * a native ad and an interstitial ad around them. onCreate builds the native ad first, preloads
 * the interstitial, then looks up and sizes views and offers a manufacturer auto-start screen. It
 * then checks whether NotificationService has notification-listener access, sending the user to
 * system settings when it has not. Navigation to the two other screens waits for the interstitial
 * to be dismissed when one is loaded, and back opens the Exit screen instead of leaving.
 */
package belsara.edge.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import belsara.edge.notification.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
    /**
     * Default preferences holding the "enable" flag; assigned after Init and Resize, before the
     * click handlers that read it.
     */
    SharedPreferences sharedPreferences;
    ImageView lighting_enable;
    ImageView Effect;
    ImageView Setting;
    ImageView logo;
    private LinearLayout linear_lighting_enable;
    private LinearLayout linear_Effect;
    private LinearLayout linear_Setting;
    private Setting_Activity settingActivity;
    private InterstitialAd interstitialAd;
    NativeAdLayout nativeAdContainer;
    /**
     * Inflated native ad layout; null until initFacebookNativeAds runs, which onAdLoaded checks.
     */
    @Nullable
    private LinearLayout adView;
    @Nullable
    private AdChoicesView adChoicesView;
    /**
     * Native ad whose load callback fills adView; released in onDestroy.
     */
    @Nullable
    private NativeAd nativeAd;
    /**
     * Screen size in pixels, filled in initFacebookNativeAds and read by inflateAd to size the
     * call-to-action button; static, so shared by all instances.
     */
    static int widths;
    static int heights;
    LinearLayout adChoicesContainer;
    public static final int NUMBER_OF_ADS = 1;
    private FrameLayout flNativeAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Set up first, so the native ad starts loading before the rest of the screen is built.
        initFacebookNativeAds();

        // Loaded up front so it is usually ready by the time a menu row is tapped.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.loadAd();

        // Init must run before Resize, which sets layout params on the views Init looks up.
        Init();
        Resize();
        addAutoStartup();
        settingActivity = new Setting_Activity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // The secure setting lists the enabled listener components; matching on the package name
        // tells whether this app's listener is among them.
        String enabledListeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners == null || !enabledListeners.contains(this.getPackageName())) {
            // Opens the system screen where the user grants listener access; the service component
            // is not touched on this path.
            this.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            // DONT_KILL_APP keeps the running app from being stopped.
            this.getPackageManager().setComponentEnabledSetting(new ComponentName(this, NotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // The icon mirrors the stored flag, defaulting to off when it was never written.
        lighting_enable.setImageResource(sharedPreferences.getBoolean("enable", false) ? R.drawable.on : R.drawable.off);

        linear_lighting_enable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Flips the stored value; commit writes synchronously, so the re-read below
                // already sees the new value.
                editor.putBoolean("enable", !sharedPreferences.getBoolean("enable", false));
                editor.commit();
                lighting_enable.setImageResource(sharedPreferences.getBoolean("enable", false) ? R.drawable.on : R.drawable.off);
            }
        });

        linear_Effect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When an interstitial is ready, navigation waits for its dismissal; otherwise the
                // screen opens at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdLoaded(Ad ad) {
                        }

                        public void onError(Ad ad, AdError adError) {
                        }

                        public void onAdClicked(Ad ad) {
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        public void onInterstitialDismissed(Ad ad) {
                            // Requests the next interstitial before navigating so a later tap can
                            // show one again.
                            interstitialAd.loadAd();
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), Effect_Activity.class));
                        }

                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(getApplicationContext(), Effect_Activity.class));
                }
            }
        });

        linear_Setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the effect row, ending at the settings screen.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onAdLoaded(Ad ad) {
                        }

                        public void onError(Ad ad, AdError adError) {
                        }

                        public void onAdClicked(Ad ad) {
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), Setting_Activity.class));
                        }

                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(getApplicationContext(), Setting_Activity.class));
                }
            }
        });
    }

    /**
     * Looks up the views Resize and the click handlers use.
     */
    private void Init() {
        logo = findViewById(R.id.logo);
        linear_lighting_enable = findViewById(R.id.linear_lighting_enable);
        linear_Effect = findViewById(R.id.linear_Effect);
        linear_Setting = findViewById(R.id.linear_Setting);
        lighting_enable = findViewById(R.id.lighting_enable);
        Effect = findViewById(R.id.Effect);
        Setting = findViewById(R.id.Setting);

        // The logo stays visible only when there is no network.
        if (isNetworkAvailable()) {
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * Scales each view from a 1080x1920 reference: on a 720x1280 screen the logo becomes
     * 720*453/1080 = 302 by 1280*194/1920 = 129 pixels.
     */
    private void Resize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width * 453 / 1080, height * 194 / 1920);
        param.gravity = Gravity.CENTER;
        logo.setLayoutParams(param);

        // One params object is shared by all three rows, so changing it changes all of them.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(width * 900 / 1080, height * 150 / 1920);
        param1.setMargins(0, height * 100 / 1920, 0, 0);
        linear_lighting_enable.setLayoutParams(param1);
        linear_Effect.setLayoutParams(param1);
        linear_Setting.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width * 160 / 1080, height * 86 / 1920);
        // Left margins here are derived from screen height, not width.
        param2.setMargins(height * 50 / 1920, 0, 0, 0);
        param2.gravity = Gravity.CENTER;
        lighting_enable.setLayoutParams(param2);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(width * 48 / 1080, height * 48 / 1920);
        param3.setMargins(height * 50 / 1920, 0, 0, 0);
        param3.gravity = Gravity.CENTER;
        Effect.setLayoutParams(param3);

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(width * 60 / 1080, height * 60 / 1920);
        param4.setMargins(height * 50 / 1920, 0, 0, 0);
        param4.gravity = Gravity.CENTER;
        Setting.setLayoutParams(param4);
    }

    /**
     * Does not call the superclass, so back never closes this screen directly; the Exit screen
     * decides whether to leave.
     */
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Exit.class));
    }

    /**
     * Picks the auto-start settings screen for a few manufacturers, matched case-insensitively on
     * Build.MANUFACTURER, and opens it only when the package manager resolves at least one
     * activity for the intent, so devices without that screen are skipped. Any failure is only
     * logged.
     */
    private void addAutoStartup() {

        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }
    }

    protected void onDestroy() {
        // The view is unregistered before the ad is destroyed.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Caches the screen size, inflates the ad layout into its container, hides it when offline,
     * and starts loading; the listener fills the layout when the ad arrives or hides it on error.
     */
    private void initFacebookNativeAds() {
        widths = getResources().getDisplayMetrics().widthPixels;
        heights = getResources().getDisplayMetrics().heightPixels;


        this.nativeAdContainer = findViewById(R.id.native_ad_container);
        // Inflated without attaching so it can be added explicitly below, with its visibility
        // already set.
        this.adView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_unit, this.nativeAdContainer, false);
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
        this.nativeAdContainer.addView(this.adView);
        // Placement id comes from a string resource; the listener is set before loadAd so no
        // callback is missed.
        this.nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));
        this.nativeAd.setAdListener(new NativeAdListener() {
            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                adView.setVisibility(View.GONE);
            }

            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for a different or released ad, and the case where the layout
                // was never inflated.
                if (nativeAd == null || nativeAd != ad || adView == null) {
                    return;
                }
                // Clears any earlier registration before inflateAd registers the views again.
                nativeAd.unregisterView();
                inflateAd(nativeAd, adView, MainActivity.this);
                nativeAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_DOWN){
                            v.getId();
                        }
                        // Returning false leaves the touch unconsumed so the ad's own click
                        // handling still receives it.
                        return false;
                    }
                });

            }

            public void onAdClicked(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Fills the layout with the ad's texts and media and registers the icon, media and
     * call-to-action as clickable. The ad-choices container is looked up in the activity rather
     * than in the passed view, and the options view is anchored to nativeAdContainer.
     */
    public void inflateAd(NativeAd nativeAd2, View view, Context context) {
        view.setVisibility(View.VISIBLE);
        AdIconView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);

        adChoicesContainer = findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd2, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        nativeAdMedia.setListener(new MediaViewListener() {
            public void onPlay(MediaView mediaView) {
            }

            public void onVolumeChange(MediaView mediaView, float volume) {
            }

            public void onPause(MediaView mediaView) {
            }

            public void onComplete(MediaView mediaView) {
            }

            public void onEnterFullscreen(MediaView mediaView) {
            }

            public void onExitFullscreen(MediaView mediaView) {
            }

            @Override
            public void onFullscreenBackground(MediaView view) {

            }

            @Override
            public void onFullscreenForeground(MediaView view) {

            }


        });

        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);


        // Sized from screen width only: on a 720-pixel-wide screen the button is 720*850/1080 =
        // 566 by 720*110/1080 = 73 pixels.
        nativeAdCallToAction.getLayoutParams().width = widths * 850 / 1080;
        nativeAdCallToAction.getLayoutParams().height = widths * 110 / 1080;

        nativeAdSocialContext.setText(nativeAd2.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd2.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd2.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd2.getAdvertiserName());
        nativeAdBody.setText(nativeAd2.getAdBodyText());
        sponsoredLabel.setText(nativeAd2.getSponsoredTranslation());
        List<View> list = new ArrayList<>();
        list.add(nativeAdIcon);
        list.add(nativeAdMedia);
        list.add(nativeAdCallToAction);
        // Only views in the list react to clicks; the inflated layout is passed as the ad view.
        nativeAd2.registerViewForInteraction(view, nativeAdMedia, nativeAdIcon, list);
        // Tags tell the ad SDK which view holds each ad component.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }
}
