/*
 * Stand-in for the AppLovin MAX SDK's native ad loader, which cannot be had here. loadAd answers
 * later on the main looper: a unit id of 16 hexadecimal digits gets a new placeholder view and
 * ad, any other id a load failure. A click on a loaded view reports that view's ad. It pays no
 * revenue.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.matches("[0-9a-fA-F]{16}")) {
                MaxAd ad = new MaxAd();
                MaxNativeAdView view = new MaxNativeAdView(context);
                view.setOnClickListener(v -> listener.onNativeAdClicked(ad));
                listener.onNativeAdLoaded(view, ad);
            } else {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError("No ad for unit " + adUnitId));
            }
        });
    }
}
