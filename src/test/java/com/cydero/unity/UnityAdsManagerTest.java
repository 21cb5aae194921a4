/*
 * Drives UnityAdsManager through load and show for interstitial, offer wall and rewarded ads, with
 * a local game open and the game server running. It then checks the order of callbacks sent to the
 * Unity "AdsManager" object. setUp resets static ad, inventory and preference state and starts the
 * server; tearDown clears stored data and stops it. The main looper is idled after each call so
 * posted callbacks run before the next step.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.unity.ads.UnityAdsManager;
import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.modules.game.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsManagerTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        AdsAnalyticsStart.newProcess();
        // Retries while another run holds the default port.
        AdsAnalyticsStart.start(server);
    }

    @After
    public void tearDown() {
        AdsAnalyticsStart.cleanUp();
        server.stop();
    }

    @Test
    public void unityLoadsAndShowsInterstitialOfferWallAndRewardedAdsAndHearsBack() throws Exception {
        AdsAnalyticsStart.openGameList();
        // A game screen opened on a local game's route gives the ads a running activity to work
        // in.
        Robolectric.buildActivity(GameActivity.class, AdsAnalyticsStart.localGame()).setup();
        // Drops messages from startup so only the ad callbacks below are counted.
        UnityPlayer.sentMessages.clear();

        UnityAdsManager.init(false);
        UnityAdsManager.loadInterstitial();
        idle();
        UnityAdsManager.showInterstitial();
        idle();
        UnityAdsManager.loadOfferWall();
        idle();
        UnityAdsManager.showOfferWall();
        idle();
        UnityAdsManager.loadIncentivized("rewarded-unit");
        idle();
        UnityAdsManager.showIncentivized("rewarded-unit");
        idle();

        // Keeps only AdsManager messages whose method starts with "Handle"; any other Unity
        // traffic is ignored.
        List<String> handled = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            if ("AdsManager".equals(m[0]) && m[1].startsWith("Handle")) handled.add(m[1]);
        }
        // Order is checked as well as content: each kind goes Ready, Shown, Finished, and the
        // rewarded ad has Reward between Shown and Finished.
        assertEquals(Arrays.asList("HandleInterstitialReady", "HandleInterstitialShown", "HandleInterstitialFinished",
                "HandleOfferWallReady", "HandleOfferWallShown", "HandleOfferWallFinished",
                "HandleIncentivizedReady", "HandleIncentivizedShown", "HandleIncentivizedReward", "HandleIncentivizedFinished"), handled);
    }

    /**
     * Runs the tasks already due on the main looper, not ones posted with a later delay.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
