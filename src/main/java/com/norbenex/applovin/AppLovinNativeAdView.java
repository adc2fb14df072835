/*
 * A FrameLayout slot that queues loaded MAX native ads and tracks which ad units have a ready ad
 * and which need reloading. AddAd appends an ad with its view and unit. ShowAd takes the oldest
 * queued ad, puts its view on screen, moves its unit to the unloaded list, and records the show
 * time. RefreshAds drops the shown ad and pops one unloaded unit for the caller to reload.
 */
package com.norbenex.applovin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.Date;

public class AppLovinNativeAdView extends FrameLayout {
    private static final String TAG = "AppLovinNativeAdView";
    /**
     * Set by Init, with 0 for small and 1 for medium in the helper. Used in logs and in Unity
     * messages.
     */
    private int id;
    /**
     * Stays set after HideAd until RefreshAds clears it, so showing again reuses the same ad.
     */
    private MaxAd showingAd;

    public boolean clicked;

    /**
     * Appended together with adViews and loadedAdUnits, so index 0 of the three describes the
     * same ad.
     */
    private final ArrayList<MaxAd> ads = new ArrayList<>();
    private final ArrayList<MaxNativeAdView> adViews = new ArrayList<>();

    /**
     * Units whose ad has been taken for display and now need a new load.
     */
    private final ArrayList<String> unloadedAdUnits = new ArrayList<>();
    private final ArrayList<String> loadedAdUnits = new ArrayList<>();


    public AppLovinNativeAdView(Context context) {
        super(context);
    }

    public AppLovinNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLovinNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void Init(int id) {
        this.id = id;
    }

    public int GetId() {
        return id;
    }


    /**
     * First in, first out. Returns "" when empty, which callers treat as nothing to load.
     */
    public String PopUnloadedAdUnits() {
        if (!unloadedAdUnits.isEmpty()) {
            return unloadedAdUnits.remove(0);
        }
        return "";
    }

    /**
     * Queues the ad with its view; ShowAd puts the view on screen. remove(Object) drops only the
     * first matching unit.
     */
    public void AddAd(MaxAd ad, MaxNativeAdView adView, String adUnit) {
        adViews.add(adView);
        ads.add(ad);

        loadedAdUnits.add(adUnit);
        unloadedAdUnits.remove(adUnit);
    }

    public boolean HaveAd() {
        Log.d(TAG, "HaveAd " + ads.size() + "|" + (showingAd != null));
        return !ads.isEmpty() || showingAd != null;
    }

    public void UpdateInfo(int topMargin, int leftMargin, int width, int height, String textColor, String backgroundColor) {
        // The inner LayoutParams is FrameLayout's, so the parent must supply
        // FrameLayout.LayoutParams or the cast throws. The colour arguments are not used here.
        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;

        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;

        this.setLayoutParams(layoutParams);
    }

    public boolean IsShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    private long showTime;

    public void ShowAd() {
        Log.d(TAG, id + ":ShowAd");

        // Takes a queued ad only when none is held. Example: with two queued ads and none showing,
        // the first becomes showingAd, one stays queued, and its unit moves to unloadedAdUnits.
        if (showingAd == null && !ads.isEmpty()) {
            showTime = new Date().getTime();
            unloadedAdUnits.add(loadedAdUnits.remove(0));
            showingAd = ads.remove(0);
            this.removeAllViews();
            this.addView(adViews.remove(0));
            Log.d(TAG, id + ":ShowAd update show ads");
        }

        if (showingAd != null) {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void HideAd() {
        this.setVisibility(View.GONE);
    }

    public long GetShowTime() {
        return showTime;
    }

    /**
     * Returns "" without popping when nothing is held, so waiting units stay queued.
     */
    public String RefreshAds() {
        if(showingAd == null){
            return "";
        }
        showingAd = null;
        clicked = false;
        return PopUnloadedAdUnits();
    }
}
