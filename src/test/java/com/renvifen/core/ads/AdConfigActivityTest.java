/*
 * Tests the ad configuration screen reached through the AD_CONFIG_VIEW route. The screen shows the
 * current configuration file's name and lists every known one, and a row click picks one. After
 * AdsAnalyticsStart.newProcess, the chosen file's ad units are what MoPubClient reports and, once
 * the ads library is started, what its MoPub config holds. A saved name whose file is absent is
 * kept when tapped, and a toast says so.
 */
package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.config.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigActivityTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        // Each test begins from a fresh process state, which cleanUp clears again in tearDown.
        AdsAnalyticsStart.newProcess();
    }

    @After
    public void tearDown() {
        AdsAnalyticsStart.cleanUp();
        server.stop();
    }

    @Test
    public void choosingAnotherConfigurationSwitchesTheAdUnitsAfterTheRestart() throws Exception {
        Intents.Builder route = new Intents.Builder(Intents.AD_CONFIG_VIEW);
        Activity screen = Robolectric.buildActivity(route.resolve(), route.toIntent()).setup().get();
        assertEquals("goog-free-prod.ad.config.json", ((TextView) screen.findViewById(R.id.currentConfig)).getText().toString());
        assertEquals("goog-free-prod-interstitial", MoPubClient.getMoPubAdUnit());

        ListView list = screen.findViewById(R.id.listView);
        // The row is looked up by name, so the test follows the list's order rather than a fixed
        // position.
        int test = AdConfig.getAdConfigurationNameList().indexOf("goog-free-test.ad.config.json");
        // No row view is passed, and position and id are both the list index.
        list.performItemClick(null, test, test);
        // Five seconds of looper time let the choice and the restart it triggers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The process is started again, so the stored choice is read as a restarted program would
        // read it.
        AdsAnalyticsStart.newProcess();
        assertEquals("goog-free-test-interstitial", MoPubClient.getMoPubAdUnit());
        // The ads library the program starts takes them too.
        AdsAnalyticsStart.start(server);
        // Opening the game list is what makes the started ads library load its network config.
        AdsAnalyticsStart.openGameList();
        MopubConfig mopub = Ads.getConfig().getNetworkConfig().getMopubConfig();
        assertEquals("goog-free-test-interstitial", mopub.interstitialId);
        assertEquals("goog-free-test-banner", mopub.bannerId);
    }

    @Test
    public void tappingASavedConfigurationWhoseFileIsGoneKeepsIt() throws Exception {
        // Saved by an earlier version, whose configuration file this one no longer has.
        AdConfig.setCurrentConfigurationAndRestart("goog-free-old.ad.config.json");
        AdsAnalyticsStart.newProcess();
        Intents.Builder route = new Intents.Builder(Intents.AD_CONFIG_VIEW);
        Activity screen = Robolectric.buildActivity(route.resolve(), route.toIntent()).setup().get();

        ListView list = screen.findViewById(R.id.listView);
        int old = AdConfig.getAdConfigurationNameList().indexOf("goog-free-old.ad.config.json");
        list.performItemClick(null, old, old);
        // Tapping the absent file's row keeps it instead of switching to it.
        assertEquals("Keeping ad configuration goog-free-old.ad.config.json", ShadowToast.getTextOfLatestToast());
    }
}
