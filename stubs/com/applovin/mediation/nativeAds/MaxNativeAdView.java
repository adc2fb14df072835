/*
 * Stand-in for the AppLovin MAX SDK's rendered native ad, which cannot be had here: a plain
 * solid placeholder that fills its slot.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 160, 0));
    }
}
