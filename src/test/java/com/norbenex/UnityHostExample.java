/*
 * Drives the ad helper the way the game would, in one Robolectric test. It starts the activity,
 * loads two units into slot 0 and one into slot 1, and prints whether each slot is ready. It then
 * shows slot 0 and hides it again.
 */
package com.norbenex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbenex.applovin.AppLovinAdsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() {
        // Sending the log to standard output prints the helper's lines and the game-bound messages
        // on the console.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppLovinAdsHelper.Init(activity);
        AppLovinAdsHelper.InitNativeAds(new String[]{"0123456789abcdef", "fedcba9876543210"},
                new String[]{"00000000000000aa"});
        // Load results arrive through posts on the main looper, so the looper must be drained
        // before readiness is asked.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("IsNativeAdsReady(0) = " + AppLovinAdsHelper.IsNativeAdsReady(0));
        System.out.println("IsNativeAdsReady(1) = " + AppLovinAdsHelper.IsNativeAdsReady(1));
        AppLovinAdsHelper.ShowNativeAds(0, 40, 20, 600, 200, "#000000", "#FFFFFF");
        AppLovinAdsHelper.HideNativeAds(0);
        // Draining again runs the reload that hiding a used slot is expected to start.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
