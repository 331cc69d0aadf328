/*
 * Stand-in for the Facebook Audience Network SDK (an ad service client) so that the app builds and
 * runs without it: no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
