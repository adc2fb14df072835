/*
 * Loads AppLovin MAX native ads into two slots, small (id 0) and medium (id 1), and shows, hides
 * and reloads them when Unity calls the public static methods. Init must run first because it
 * binds the container views that every other method uses. A load request goes through
 * LoadNativeAds_Implement, which starts it at once or queues it. The loader's listener hands the
 * loaded ad to its view, tells Unity, and starts the next queued request. After a failure the
 * listener retries the same unit. Hiding an ad can trigger a reload of the unit whose ad was used
 * up.
 */
package com.norbenex.applovin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.unity3d.player.UnityPlayer;
import com.norbenex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppLovinAdsHelper {
    private final static String TAG = "AppLovinAdsHelper";

    /**
     * Set only by Init, like the three container fields below. Every other method dereferences
     * them, so calling anything before Init throws.
     */
    static Activity mainActivity;

    /**
     * One loader per ad unit, created on the first load of that unit and reused afterwards. Its
     * listener stays bound to the view and unit of that first call.
     */
    static HashMap<String, MaxNativeAdLoader> adLoaders = new HashMap<>();
    static MaxNativeAdLoader loadingAdLoader;

    static ViewGroup nativeAdContainer;
    static AppLovinNativeAdView smallNativeAdContainer;
    static AppLovinNativeAdView mediumNativeAdContainer;


    /**
     * When true, HideNativeAds reloads only after delaySeconds have passed since the ad was shown,
     * or after a click. SetDelayRefresh sets it together with delaySeconds.
     */
    public static boolean delayRefresh;
    public static int delaySeconds;

    public static void Init(Activity activity) {
        mainActivity = activity;

        nativeAdContainer = mainActivity.findViewById(R.id.native_ad_container);
        nativeAdContainer.setVisibility(View.GONE);

        mediumNativeAdContainer = nativeAdContainer.findViewById(R.id.medium_applovin_native_ad);
        mediumNativeAdContainer.Init(1);
        mediumNativeAdContainer.setVisibility(View.GONE);

        smallNativeAdContainer = nativeAdContainer.findViewById(R.id.small_applovin_native_ad);
        smallNativeAdContainer.Init(0);
        smallNativeAdContainer.setVisibility(View.GONE);
    }

    public static void SetDelayRefresh(int delaySeconds) {
        AppLovinAdsHelper.delaySeconds = delaySeconds;
        delayRefresh = true;
    }

    /**
     * All loads are posted to the UI thread. Every unit in small feeds the small view and every
     * unit in medium feeds the medium view, started in array order.
     */
    public static void InitNativeAds(String[] small, String[] medium) {
        Log.d(TAG, "InitNativeAds " + small.length + " - " + medium.length);

        mainActivity.runOnUiThread(() -> {
            for (String adUnit : small) {
                LoadNativeAds_Implement(smallNativeAdContainer, adUnit);
            }

            for (String adUnit : medium) {
                LoadNativeAds_Implement(mediumNativeAdContainer, adUnit);
            }
        });
    }

    /**
     * Type 0 selects the small view and any other value selects the medium one. This reads view
     * state directly instead of posting to the UI thread.
     */
    public static boolean IsNativeAdsReady(int type) {
        AppLovinNativeAdView container = type == 0 ? smallNativeAdContainer : mediumNativeAdContainer;
        return container.HaveAd();
    }

    /**
     * Does nothing when the chosen view has no ad. The outer container is made visible only after
     * the inner view is shown.
     */
    public static void ShowNativeAds(int type, int topMargin, int leftMargin, int width, int height, String textColor, String backgroundColor) {
        mainActivity.runOnUiThread(() -> {
            Log.d(TAG, type + ":ShowNativeAds ");
            AppLovinNativeAdView container = type == 0 ? smallNativeAdContainer : mediumNativeAdContainer;
            if (container.HaveAd()) {
                container.UpdateInfo(topMargin, leftMargin, width, height, textColor, backgroundColor);
                container.ShowAd();
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void HideNativeAds(int type) {
        mainActivity.runOnUiThread(() -> {
            AppLovinNativeAdView container = type == 0 ? smallNativeAdContainer : mediumNativeAdContainer;
            if (container.IsShowing()) {
                container.HideAd();
                Log.d(TAG, type + ":HideNativeAds");
                long current = new Date().getTime();
                // Reloads at once unless delayRefresh is set and the ad was not clicked. Example
                // with delaySeconds 30: an ad shown at t and hidden at t+10 s is kept for reuse,
                // while hiding it at t+31 s reloads.
                if ((!delayRefresh || container.clicked) || (container.GetShowTime() + delaySeconds * 1000L) < current) {
                    Log.d(TAG, type + ":RefreshAds");
                    // Returns "" when nothing was showing or no unit is waiting, and in that case
                    // nothing is reloaded.
                    String adUnit = container.RefreshAds();
                    if (!adUnit.isEmpty()) {
                        LoadNativeAds_Implement(container, adUnit);
                    }
                }
            }

            // Hide the outer container once neither ad view is showing
            if (!smallNativeAdContainer.IsShowing() && !mediumNativeAdContainer.IsShowing()) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads deferred while loadingAdLoader is non-null, kept first in, first out.
     * UpdatePendingNativeAdsRequests drains them one per completed load.
     */
    static ArrayList<NativeAdLoadRequest> pendingNativeAdLoadRequests = new ArrayList<>();

    static void LoadNativeAds_Implement(AppLovinNativeAdView adHandler, String adUnit) {
        Log.d(TAG, "LoadNativeAds_Implement " + adHandler.GetId() + " - " + adUnit);
        if (loadingAdLoader == null) {
            LoadNativeAds_Internal(adHandler, adUnit);
        } else {
            Log.d(TAG, "Add Pending Load Ad Request " + adHandler.GetId() + " - " + adUnit);
            pendingNativeAdLoadRequests.add(new NativeAdLoadRequest(adHandler, adUnit));
        }
    }

    /**
     * An empty unit is rejected here, so it never creates or caches a loader.
     */
    static void LoadNativeAds_Internal(AppLovinNativeAdView nativeAdHandler, String adUnit) {
        if (adUnit.isEmpty()) {
            Log.e(TAG, "LoadAds_Internal adUnit length is 0");
            return;
        }

        int id = nativeAdHandler.GetId();

        Log.d(TAG, "LoadAds_Internal " + nativeAdHandler.GetId() + " - " + adUnit);
        MaxNativeAdLoader maxNativeAdLoader;
        if (!adLoaders.containsKey(adUnit)) {
            maxNativeAdLoader = new MaxNativeAdLoader(adUnit, mainActivity);

            maxNativeAdLoader.setRevenueListener(new RevenueListener());
            maxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    super.onNativeAdLoaded(nativeAdView, ad);
                    // The ad is queued on the view before Unity is told, so IsNativeAdsReady
                    // already returns true when Unity handles the message. The slot id is sent as
                    // a string.
                    nativeAdHandler.AddAd(ad, nativeAdView, adUnit);
                    Log.d(TAG, "Native Ad Loaded " + id + " - " + adUnit);
                    UnityPlayer.UnitySendMessage("VGame_NativeAppLovin", "OnNativeAdLoaded", id + "");

                    // The next queued request starts here, and the failure callback does the same.
                    UpdatePendingNativeAdsRequests();
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                    super.onNativeAdLoadFailed(adUnitId, maxError);
                    Log.d(TAG, "Native Ad Loaded Failed " + maxError);


                    UpdatePendingNativeAdsRequests();
                    // The retry goes through LoadNativeAds_Implement, so it queues if
                    // loadingAdLoader is set. A unit that keeps failing is retried every 2000 ms.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    // Retry loading this ad unit after a short delay
                    mainHandler.postDelayed(() -> {
                        LoadNativeAds_Implement(nativeAdHandler, adUnit);
                    }, 2000);
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    super.onNativeAdClicked(ad);
                    nativeAdHandler.clicked = true;
                    Log.d(TAG, "Native Ad Loaded Clicked");
                }

                @Override
                public void onNativeAdExpired(MaxAd ad) {
                    super.onNativeAdExpired(ad);
                    Log.d(TAG, "Native Ad Loaded Expired");
                }
            });

            adLoaders.put(adUnit, maxNativeAdLoader);
        } else {
            maxNativeAdLoader = adLoaders.get(adUnit);
        }

        // Called for both new and cached loaders, so each request asks for one more ad.
        loadingAdLoader = maxNativeAdLoader;
        maxNativeAdLoader.loadAd();
    }

    /**
     * Clears loadingAdLoader first, then discards leading requests with empty units and starts at
     * most one. If every removed entry was empty, load holds the last empty one and
     * LoadNativeAds_Internal returns early.
     */
    static void UpdatePendingNativeAdsRequests() {
        NativeAdLoadRequest load = null;
        loadingAdLoader = null;

        while (!pendingNativeAdLoadRequests.isEmpty()) {
            load = pendingNativeAdLoadRequests.remove(0);
            if (!load.adUnit.isEmpty()) {
                break;
            }
        }

        if (load != null) {
            LoadNativeAds_Internal(load.adHandler, load.adUnit);
        }
    }

    /**
     * Registered on every new loader. Its callback body is empty.
     */
    private static class RevenueListener implements MaxAdRevenueListener {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
        }
    }

    /**
     * Pairs the target view with the ad unit to load into it.
     */
    public static class NativeAdLoadRequest {
        public AppLovinNativeAdView adHandler;
        public String adUnit;

        NativeAdLoadRequest(AppLovinNativeAdView adHandler, String adUnit) {
            this.adHandler = adHandler;
            this.adUnit = adUnit;
        }
    }
}
