/*
 * Checks the native ad helper under Robolectric, with the main looper as the clock: load results
 * arrive only when the looper is idled. Results are read from the log, where helper lines use its
 * own tag and game messages use "UnityPlayer", and from the slots' views and layout params. setUp
 * resets the helper's static state before a fresh Init, since that state outlives each test. Slot
 * 0 is the small view and slot 1 the medium one.
 */
package com.norbenex.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.norbenex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsHelperTest {
    /**
     * Ids of 16 hexadecimal digits, which the loader answers with an ad; BAD is not such an id and
     * gets a load failure.
     */
    static final String A = "0123456789abcdef";
    static final String B = "fedcba9876543210";
    static final String C = "00000000000000aa";
    static final String BAD = "not-a-unit";
    static final String[] NONE = {};

    AppLovinNativeAdView small;
    AppLovinNativeAdView medium;

    @Before
    public void setUp() {
        // Loaders, the load in flight, the queue and the refresh delay are static, so without this
        // a test would inherit loads and settings from the one before.
        AppLovinAdsHelper.adLoaders.clear();
        AppLovinAdsHelper.loadingAdLoader = null;
        AppLovinAdsHelper.pendingNativeAdLoadRequests.clear();
        AppLovinAdsHelper.delayRefresh = false;
        AppLovinAdsHelper.delaySeconds = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLovinAdsHelper.Init(activity);
        // Init creates both slot views, and holding them lets tests inspect them directly.
        small = AppLovinAdsHelper.smallNativeAdContainer;
        medium = AppLovinAdsHelper.mediumNativeAdContainer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The helper's load starts and load results, in order. */
    static List<String> events() {
        // Failures are kept as well, because their messages also begin with "Native Ad Loaded".
        return messages("AppLovinAdsHelper").stream()
                .filter(m -> m.startsWith("LoadAds_Internal ") || m.startsWith("Native Ad Loaded"))
                .collect(Collectors.toList());
    }

    static List<String> unity() {
        return messages("UnityPlayer");
    }

    /**
     * Counts load starts only, so 2 means one reload followed the first load.
     */
    static long loads() {
        return events().stream().filter(m -> m.startsWith("LoadAds_Internal")).count();
    }

    static String loaded(int id) {
        return "VGame_NativeAppLovin.OnNativeAdLoaded(" + id + ")";
    }

    /**
     * The idle matters because showing a slot that holds no ad changes nothing.
     */
    void loadAndShowSmall() {
        AppLovinAdsHelper.InitNativeAds(new String[]{A}, NONE);
        idle();
        AppLovinAdsHelper.ShowNativeAds(0, 10, 20, 300, 150, "#000000", "#FFFFFF");
    }

    @Test
    public void initGivesIdsAndHidesContainerAndSlots() {
        // Init numbers small 0 and medium 1 and starts with the container gone.
        assertEquals(0, small.GetId());
        assertEquals(1, medium.GetId());
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
        assertFalse(small.IsShowing());
        assertFalse(medium.IsShowing());
    }

    @Test
    public void initNativeAdsLoadsIntoEachSlotAndTellsUnity() {
        AppLovinAdsHelper.InitNativeAds(new String[]{A}, new String[]{B});
        idle();
        // Both slots are reported to the game in order, yet no view gets a child: the ad view is
        // attached only when shown.
        assertEquals(List.of(loaded(0), loaded(1)), unity());
        assertEquals(0, small.getChildCount());
        assertEquals(0, medium.getChildCount());
    }

    @Test
    public void isNativeAdsReadyAnswersForTheSlot() {
        AppLovinAdsHelper.InitNativeAds(new String[]{A}, NONE);
        // Readiness stays false until the posted result runs, and it is per slot: slot 1 had no
        // unit.
        assertFalse(AppLovinAdsHelper.IsNativeAdsReady(0));
        idle();
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(0));
        assertFalse(AppLovinAdsHelper.IsNativeAdsReady(1));
    }

    @Test
    public void showPlacesAndShowsSlotAndContainer() {
        loadAndShowSmall();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) small.getLayoutParams();
        // Top comes before left: the call passed 10 then 20, giving topMargin 10 and leftMargin
        // 20.
        assertEquals(10, lp.topMargin);
        assertEquals(20, lp.leftMargin);
        assertEquals(300, lp.width);
        assertEquals(150, lp.height);
        assertTrue(small.IsShowing());
        assertFalse(medium.IsShowing());
        assertEquals(View.VISIBLE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
        View shown = small.getChildAt(0);
        // A load into a slot that is showing must not swap the shown ad: afterwards the same
        // single view remains.
        AppLovinAdsHelper.LoadNativeAds_Implement(small, C);
        idle();
        assertEquals(1, small.getChildCount());
        assertSame(shown, small.getChildAt(0));
    }

    @Test
    public void hideHidesSlotAndContainerAndReloadsUsedUnit() {
        loadAndShowSmall();
        AppLovinAdsHelper.HideNativeAds(0);
        assertFalse(small.IsShowing());
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
        // Hiding drops the used ad, so the slot is not ready until the reload started by the hide
        // finishes.
        assertFalse(AppLovinAdsHelper.IsNativeAdsReady(0));
        idle();
        assertEquals(List.of("LoadAds_Internal 0 - " + A, "Native Ad Loaded 0 - " + A,
                "LoadAds_Internal 0 - " + A, "Native Ad Loaded 0 - " + A), events());
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(0));
    }

    @Test
    public void loadsRunOneAtATime() {
        AppLovinAdsHelper.InitNativeAds(new String[]{A}, new String[]{B});
        // Only the first load starts at once; B waits behind it, and C, requested later, waits
        // behind B although it targets slot 0.
        assertEquals(List.of("LoadAds_Internal 0 - " + A), events());
        AppLovinAdsHelper.LoadNativeAds_Implement(small, C);
        idle();
        assertEquals(List.of("LoadAds_Internal 0 - " + A, "Native Ad Loaded 0 - " + A,
                "LoadAds_Internal 1 - " + B, "Native Ad Loaded 1 - " + B,
                "LoadAds_Internal 0 - " + C, "Native Ad Loaded 0 - " + C), events());
    }

    @Test
    public void failingUnitHandsOverAndIsRetriedAfterTwoSeconds() {
        AppLovinAdsHelper.InitNativeAds(new String[]{BAD, A}, NONE);
        idle();
        // BAD fails first and slot 0 then gets A, so the game hears of one load.
        assertEquals(List.of(loaded(0)), unity());
        assertEquals(List.of("LoadAds_Internal 0 - " + BAD, "Native Ad Loaded Failed No ad for unit " + BAD,
                "LoadAds_Internal 0 - " + A, "Native Ad Loaded 0 - " + A), events());
        // The failed unit returns two seconds after failing: at 1999 ms no fifth event exists, and
        // one more millisecond starts BAD again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(4, events().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("LoadAds_Internal 0 - " + BAD, events().get(4));
    }

    @Test
    public void emptyUnitIsRejected() {
        // An empty id creates no loader, sends nothing to the game and logs exactly one error.
        AppLovinAdsHelper.InitNativeAds(new String[]{""}, NONE);
        idle();
        assertTrue(AppLovinAdsHelper.adLoaders.isEmpty());
        assertTrue(unity().isEmpty());
        assertEquals(List.of("LoadAds_Internal adUnit length is 0"),
                ShadowLog.getLogsForTag("AppLovinAdsHelper").stream()
                        .filter(l -> l.type == Log.ERROR).map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void showOnSlotWithNoAdLeavesEverythingHidden() {
        // With no InitNativeAds, slot 0 has no ad.
        AppLovinAdsHelper.ShowNativeAds(0, 10, 20, 300, 150, "#000000", "#FFFFFF");
        assertFalse(small.IsShowing());
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
    }

    @Test
    public void otherTypeActsOnMediumAndContainerStaysWhileOtherSlotShows() {
        AppLovinAdsHelper.InitNativeAds(new String[]{A}, new String[]{B});
        idle();
        // Type 7 is neither 0 nor 1 and is served by the medium slot, which holds B.
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(7));
        AppLovinAdsHelper.ShowNativeAds(7, 0, 0, 300, 250, "#000000", "#FFFFFF");
        assertTrue(medium.IsShowing());
        assertFalse(small.IsShowing());
        AppLovinAdsHelper.ShowNativeAds(0, 0, 0, 300, 100, "#000000", "#FFFFFF");
        // The container stays visible because the small slot shown just before is still up.
        AppLovinAdsHelper.HideNativeAds(7);
        assertFalse(medium.IsShowing());
        assertEquals(View.VISIBLE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
    }

    @Test
    public void delayRefreshKeepsHiddenAdForReuse() {
        // Hiding within 30 seconds of showing keeps the ad: no second load starts and the same
        // view returns on the next show.
        AppLovinAdsHelper.SetDelayRefresh(30);
        loadAndShowSmall();
        View shown = small.getChildAt(0);
        AppLovinAdsHelper.HideNativeAds(0);
        idle();
        assertEquals(1, loads());
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(0));
        AppLovinAdsHelper.ShowNativeAds(0, 10, 20, 300, 150, "#000000", "#FFFFFF");
        assertTrue(small.IsShowing());
        assertSame(shown, small.getChildAt(0));
    }

    @Test
    public void delayRefreshReloadsOnceTheDelayHasPassed() throws InterruptedException {
        AppLovinAdsHelper.SetDelayRefresh(1);
        loadAndShowSmall();
        // Real time is slept because sleeping does not move the looper's clock, and the test
        // expects the 1 second delay to pass anyway.
        Thread.sleep(1100);
        AppLovinAdsHelper.HideNativeAds(0);
        idle();
        assertEquals(2, loads());
    }

    @Test
    public void clickEndsTheDelayAtOnce() {
        AppLovinAdsHelper.SetDelayRefresh(30);
        loadAndShowSmall();
        // A click on the shown ad is expected to end the delay, so the hide reloads at once and
        // clears the clicked flag.
        small.getChildAt(0).performClick();
        AppLovinAdsHelper.HideNativeAds(0);
        idle();
        assertEquals(2, loads());
        assertFalse(small.clicked);
    }
}
