/*
 * Stand-in for the Facebook Audience Network SDK (an ad service client) so that the app builds and
 * runs without it: no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** A banner slot that stays empty. */
public class AdView extends LinearLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
