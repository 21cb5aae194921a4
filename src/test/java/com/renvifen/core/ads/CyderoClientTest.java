/*
 * Tests how the program's ads client places banners and interstitials through the Cydero ads
 * library and MoPub, and how the remove-ads commodity stops them. Before each test, a fresh
 * process state starts the ads and analytics stack against a local GameServer. Shown ads are
 * observed through an AdEventListener that collects AD_DISPLAYED events into a list.
 * inventoryHoldsNoAds hands InventoryManager a server inventory holding one NoAds item, and each
 * test checks what this does to a banner, to later interstitials or to an open ad screen.
 */
package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.ads.Ads;
import com.cydero.ads.utils.analytics.AdEventListener;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.mopub.mobileads.MoPubView;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.R;
import com.renvifen.core.AdsAnalyticsStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CyderoClientTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        // The process state is reset before start(), so each test's stack starts from nothing.
        AdsAnalyticsStart.newProcess();
        AdsAnalyticsStart.start(server);
    }

    @After
    public void tearDown() {
        AdsAnalyticsStart.cleanUp();
        server.stop();
    }

    @Test
    public void theGameListPlacesABannerAndRemovesItWhenItGoes() throws Exception {
        // The controller is kept, so the test can drive the home screen's lifecycle itself.
        ActivityController<? extends Activity> home = AdsAnalyticsStart.openGameList();
        ViewGroup bannerLayout = home.get().findViewById(R.id.homeBannerLayout);
        assertNotNull(bannerLayout);
        // The MoPubView sits two levels down: banner layout, then a container, then the ad view.
        ViewGroup container = (ViewGroup) bannerLayout.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof MoPubView);
        // Destroying the home screen empties the banner layout down to zero children.
        home.pause().stop().destroy();
        assertEquals(0, bannerLayout.getChildCount());
    }

    @Test
    public void theEngineAsksForAnAdAtTurnEndAndTheLoadedInterstitialShows() throws Exception {
        List<String> shown = new ArrayList<>();
        AdEventListener listener = e -> {
            // Only displayed interstitials are recorded, so the home banner shown on the way does
            // not end the wait.
            if (e.adType == AdType.INTERSTITIAL && e.eventType == EventType.AD_DISPLAYED) shown.add(e.network.name());
        };
        Ads.registerEventListener(listener);
        AdsAnalyticsStart.openGameList();
        // A local (pass and play) game, as the game list opens it: the engine plays the turn, then asks for the ad.
        Robolectric.buildActivity(GameActivity.class, AdsAnalyticsStart.localGame()).setup();
        // waitFor reports whether the list filled before it gave up.
        assertTrue(AdsAnalyticsStart.waitFor(() -> !shown.isEmpty()));
        Ads.unregisterEventListener(listener);
    }

    @Test
    public void afterAdsAreRemovedNoBannerOrInterstitialIsShown() throws Exception {
        List<String> shown = new ArrayList<>();
        AdEventListener listener = e -> {
            if (e.eventType == EventType.AD_DISPLAYED) shown.add(e.adType.name());
        };
        Ads.registerEventListener(listener);
        ActivityController<? extends Activity> home = AdsAnalyticsStart.openGameList();
        // At this point exactly one ad, the game list's banner, has been displayed.
        assertEquals(Arrays.asList("BANNER"), shown);
        ViewGroup bannerLayout = home.get().findViewById(R.id.homeBannerLayout);
        View banner = bannerLayout.getChildAt(0);

        inventoryHoldsNoAds();
        shadowOf(Looper.getMainLooper()).idle();
        // The existing banner is hidden in place (GONE), not removed, once NoAds arrives.
        assertEquals(View.GONE, banner.getVisibility());

        Robolectric.buildActivity(GameActivity.class, AdsAnalyticsStart.localGame()).setup();
        // An engine message sent while NoAds is held; the final check shows that no interstitial
        // display follows it.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":17}");
        home.pause().stop().destroy();
        // The same screen class and intent, built again as a reopened game list.
        ActivityController<? extends Activity> again = Robolectric.buildActivity(home.get().getClass(), home.getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, again.get().findViewById(R.id.homeBannerLayout).getVisibility());
        // Still only the first banner: neither the reopened list nor the game displayed another
        // ad.
        assertEquals(Arrays.asList("BANNER"), shown);
        Ads.unregisterEventListener(listener);
    }

    @Test
    public void theShowingAdScreenClosesWhenAdsAreRemoved() throws Exception {
        ActivityController<? extends Activity> home = AdsAnalyticsStart.openGameList();
        // As a med-rect ad opens it, over the game list.
        assertTrue(BaseActivity.showMedRectAd());
        // showMedRectAd starts the ad screen from the game list, so its intent is taken from the
        // home activity's started activities.
        Activity ad = Robolectric.buildActivity(MoPubInterstitialAdActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        inventoryHoldsNoAds();
        // The already open ad screen finishes by itself once the inventory holds NoAds.
        assertTrue(AdsAnalyticsStart.waitFor(ad::isFinishing));
    }

    /** The inventory the server sends now holds the remove-ads commodity. */
    private static void inventoryHoldsNoAds() {
        InventoryGetResponse inventory = new InventoryGetResponse();
        InventoryLineItem noAds = new InventoryLineItem();
        noAds.setCommodityKey(CommodityKey.NoAds);
        noAds.setQuantity(1);
        inventory.getItems().add(noAds);
        // Applied as if the server had just sent it, so listeners react as they would to a real
        // fetch.
        InventoryManager.getInstance().setInventoryFromServer(inventory);
    }
}
