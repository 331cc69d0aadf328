/*
 * Stand-in for the Facebook Audience Network SDK (an ad service client) so that the app builds and
 * runs without it: no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that never loads: a load tells a set listener onError. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
