/*
 * Drives AdService's Unity-facing calls inside a GameActivity started against a local GameServer.
 * It checks the results through recorded Timber log lines and through where the banner view sits.
 * setUp resets the process state, starts against the server and plants a tree that records debug
 * and error messages; tearDown undoes these steps in reverse order. Ad types are bit flags
 * combined with |, and each call names the Unity method that should be answered.
 */
package com.cydero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.modules.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.GameServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private final GameServer server = new GameServer();
    /**
     * Synchronized because ad callbacks may log from threads other than the test's. Readers that
     * iterate take a copy first.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Timber.Tree tree = new Timber.HollowTree() {
        @Override
        public void d(String message, Object... args) {
            // Formats only when arguments are given, so a message with a literal % and no
            // arguments is stored as it is rather than making String.format throw.
            log.add(args.length == 0 ? message : String.format(message, args));
        }

        @Override
        public void e(String message, Object... args) {
            // Error lines are recorded the same way, so the assertions can match them too.
            d(message, args);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdsAnalyticsStart.newProcess();
        AdsAnalyticsStart.start(server);
        Timber.plant(tree);
    }

    @After
    public void tearDown() {
        // Uprooting the tree stops later tests from writing into this instance's list.
        Timber.uproot(tree);
        AdsAnalyticsStart.cleanUp();
        server.stop();
    }

    @Test
    public void unitySetsUpAndShowsInterstitialsThroughTheMoPubClientAndTheConfiguredCustomEvents() throws Exception {
        AdsAnalyticsStart.openGameList();
        Robolectric.buildActivity(GameActivity.class, AdsAnalyticsStart.localGame()).setup();
        // Runs the work that the activity's setup posted to the main thread before any ads are set
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        AdService.setupAds(AdService.AdType.Interstitial.getValue() | AdService.AdType.BottomBanner.getValue(), "OnAdsSetUp");
        // Asked before the MoPub ad has loaded: the Rubicon failover shows through its logging proxy.
        AdService.handleAdOpportunity(AdService.AdType.Interstitial.getValue(), "OnAdOpportunity");
        // waitFor polls until this exact line has been logged.
        assertTrue(AdsAnalyticsStart.waitFor(() -> log.contains("com.mopub.mobileads.WBRBInterstitialCustomEvent: interstitial shown")));
        // The banner's first load precaches the network the ad configuration names (Rhythm).
        assertTrue(AdsAnalyticsStart.waitFor(() -> new ArrayList<>(log).stream().anyMatch(l -> l.startsWith("com.mopub.mobileads.WBRInterstitialCustomEvent: interstitial loaded"))));
        // This is checked once, without waiting, after the loaded line has already been seen.
        assertTrue(log.contains("performing initial precache for network with class name com.mopub.mobileads.WBRInterstitialCustomEvent"));
    }

    @Test
    public void unityPlacesTheBannerInTheGameScreenAtTheTopOrBottom() throws Exception {
        AdsAnalyticsStart.openGameList();
        Activity game = Robolectric.buildActivity(GameActivity.class, AdsAnalyticsStart.localGame()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The game screen is captured before any banner exists, so the test can later confirm it
        // was not replaced.
        View screen = content.getChildAt(0);

        AdService.setupAds(AdService.AdType.TopBanner.getValue(), "OnAdsSetUp");
        AdService.handleAdOpportunity(AdService.AdType.TopBanner.getValue(), "OnAdOpportunity");
        View banner = MoPubClient.getBannerAdView();
        // The banner is a direct child of the content frame, beside the game screen rather than
        // inside it.
        assertSame(content, banner.getParent());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The next opportunity moves it to the bottom, and the game screen stays.
        AdService.handleAdOpportunity(AdService.AdType.BottomBanner.getValue(), "OnAdOpportunity");
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertSame(content, screen.getParent());
    }
}
