/*
 * Robolectric tests of the static Ads facade. Each test initializes Ads on a built activity and
 * drives loads and shows through listeners that append strings to events. It idles the main looper
 * so callbacks posted there run, then asserts the exact order of events. JUnit creates a new
 * instance for each test method, so events starts empty every time. The tests cover every ad type
 * in turn, a load retried from its own failure callback, a banner that outlives an earlier
 * activity, and timer threads ending after a load.
 */
package com.cydero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.utils.TimeoutTimer;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Shared by every listener in one test; the order of the adds is the order the assertions
     * check.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void everyAdTypeRunsThroughToTheNetworkAndADisabledTypeFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.init(activity, false);
        // Runs whatever init queued on the main looper before any ad is requested.
        idle();

        FrameLayout container = new FrameLayout(activity);
        Ads.placeBannerAd(activity, container, new BannerListener() {
            public void onBannerPlaced(AdBanner banner) { events.add("banner placed"); }
            public void onBannerLoaded() { events.add("banner loaded"); }
            public void onFailure(AdFailureReason reason) { events.add("banner " + reason); }
        });
        idle();
        // The placed banner is added to the given container as its first child.
        assertTrue(container.getChildAt(0) instanceof MoPubView);

        Ads.loadInterstitialAd(new InterstitialLoadListener() {
            public void onInterstitialReady() { events.add("interstitial ready"); }
            public void onFailure(AdFailureReason reason) { events.add("interstitial " + reason); }
        });
        idle();
        Ads.showInterstitialAd(new InterstitialShowListener() {
            public void onInterstitialShown() { events.add("interstitial shown"); }
            public void onInterstitialFinished() { events.add("interstitial finished"); }
            public void onFailure(AdFailureReason reason) { events.add("interstitial " + reason); }
        });
        idle();

        Ads.loadIncentivizedAd("rewarded-unit", new IncentivizedLoadListener() {
            public void onIncentivizedReady(String placementId) { events.add("rewarded ready " + placementId); }
            public void onFailure(String placementId, AdFailureReason reason) { events.add("rewarded " + reason); }
        });
        idle();
        // A ready rewarded load makes the placement available; the show below uses it up.
        assertTrue(Ads.isIncentivizedAvailable("rewarded-unit"));
        Ads.showIncentivizedAd("rewarded-unit", new IncentivizedShowListener() {
            public void onIncentivizedShown(String placementId) { events.add("rewarded shown"); }
            public void onIncentivizedRewarded() { events.add("rewarded"); }
            public void onIncentivizedFinished(String placementId) { events.add("rewarded finished"); }
            public void onFailure(String placementId, AdFailureReason reason) { events.add("rewarded " + reason); }
        });
        idle();
        // After the show, the same placement is no longer available until it is loaded again.
        assertFalse(Ads.isIncentivizedAvailable("rewarded-unit"));

        Ads.loadOfferWall(new OfferWallLoadListener() {
            public void onOfferWallReady() { events.add("offer wall ready"); }
            public void onFailure(AdFailureReason reason) { events.add("offer wall " + reason); }
        });
        idle();
        Ads.showOfferWall(new OfferWallShowListener() {
            public void onOfferWallShown() { events.add("offer wall shown"); }
            public void onOfferWallFinished() { events.add("offer wall finished"); }
            public void onFailure(AdFailureReason reason) { events.add("offer wall " + reason); }
        });
        idle();

        // The same settings with the offer wall turned off.
        AdManagerConfig config = Ads.getConfig();
        // Initializes again with a new config that reuses the current medrect and network
        // settings, so only the flags differ from before.
        Ads.init(activity, new AdManagerConfigImpl(true, true, true, false, false, config.getMedrectConfig(),
                config.getNetworkConfig(), null, null), false);
        // No idle comes before the assertion, so this failure must reach the listener during the
        // call itself.
        Ads.loadOfferWall(new OfferWallLoadListener() {
            public void onOfferWallReady() { events.add("disabled offer wall ready"); }
            public void onFailure(AdFailureReason reason) { events.add("disabled offer wall " + reason); }
        });

        // Each ad type's callbacks must arrive in sequence, and the load under the second config
        // must fail with SYSTEM_UNINITIALIZED.
        assertEquals(Arrays.asList("banner placed", "banner loaded",
                "interstitial ready", "interstitial shown", "interstitial finished",
                "rewarded ready rewarded-unit", "rewarded shown", "rewarded", "rewarded finished",
                "offer wall ready", "offer wall shown", "offer wall finished",
                "disabled offer wall SYSTEM_UNINITIALIZED"), events);
    }

    @Test
    public void aLoadRetriedFromItsFailureCallbackGetsItsOwnAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.init(activity, false);
        idle();
        // Without an ad unit id every interstitial load fails.
        MopubConfig mopub = Ads.getConfig().getNetworkConfig().getMopubConfig();
        // Saved and restored in the finally block so the emptied id does not outlast this test,
        // even if the load throws.
        String interstitialId = mopub.interstitialId;
        mopub.interstitialId = "";
        try {
            Ads.loadInterstitialAd(new InterstitialLoadListener() {
                public void onInterstitialReady() { events.add("interstitial ready"); }
                public void onFailure(AdFailureReason reason) {
                    events.add("interstitial " + reason);
                    // Only the first failure retries; on the second failure events has two
                    // entries, so the chain stops.
                    if (events.size() == 1) {
                        // The retry reuses the same listener, so both failures must reach it as
                        // separate callbacks.
                        Ads.loadInterstitialAd(this);
                    }
                }
            });
            idle();
        } finally {
            mopub.interstitialId = interstitialId;
        }

        // Two failures show that the original load and the retried load were each answered.
        assertEquals(Arrays.asList("interstitial UNSPECIFIED", "interstitial UNSPECIFIED"), events);
    }

    @Test
    public void aBannerKeepsLoadingWhenTheScreenOfAnEarlierBannerCloses() {
        // The controller is kept so the first activity can be paused, stopped and destroyed later.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Ads.init(first.get(), false);
        idle();
        Ads.placeBannerAd(first.get(), new FrameLayout(first.get()), bannerListener("first"));
        idle();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.placeBannerAd(second, new FrameLayout(second), bannerListener("second"));
        // The first activity is destroyed after the second banner is requested but before idling,
        // so the second load is still pending when the first screen closes.
        first.pause().stop().destroy();
        idle();

        // The second banner must still report loaded after the first activity is gone.
        assertEquals(Arrays.asList("first placed", "first loaded", "second placed", "second loaded"), events);
    }

    @Test
    public void aFinishedRewardedLoadLeavesNoTimerThreadBehind() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.init(activity, false);
        idle();
        // The count taken before the load is the baseline, so timer threads already running don't
        // affect the check.
        long before = timerThreads();
        Ads.loadIncentivizedAd("rewarded-unit", new IncentivizedLoadListener() {
            public void onIncentivizedReady(String placementId) { events.add("rewarded ready " + placementId); }
            public void onFailure(String placementId, AdFailureReason reason) { events.add("rewarded " + reason); }
        });
        idle();
        // Polls up to 40 × 50 ms = 2 s for the timer thread to end, since it runs on its own
        // thread rather than on the main looper.
        for (int i = 0; i < 40 && timerThreads() > before; i++) {
            Thread.sleep(50);
        }

        assertEquals(Arrays.asList("rewarded ready rewarded-unit"), events);
        // An equal count means the load's timer thread has ended.
        assertEquals(before, timerThreads());
    }

    /** Live threads running a load or show timer. */
    private static long timerThreads() {
        // Counts live threads with any stack frame whose class name starts with TimeoutTimer's
        // name, which also matches its nested and anonymous classes (Outer$...).
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(TimeoutTimer.class.getName()))).count();
    }

    /**
     * Prefixes each event with the name so the callbacks of two banners can be told apart.
     */
    private BannerListener bannerListener(final String name) {
        return new BannerListener() {
            public void onBannerPlaced(AdBanner banner) { events.add(name + " placed"); }
            public void onBannerLoaded() { events.add(name + " loaded"); }
            public void onFailure(AdFailureReason reason) { events.add(name + " " + reason); }
        };
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now; callbacks posted there reach
        // the listeners only through this call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
