/*
 * Robolectric tests of store purchases against a local GameServer, using StoreFixture to sign a
 * player up, list products and bind the billing service Android hands the program. setUp lists a
 * 100-coin pack at $0.99 before every test, so a buying test only has to bind a billing binder and
 * tap the matching row. With PaidPlayStore, pay() builds the signed purchase a buy screen would
 * return, and the tests feed it to onActivityResult themselves. Its owned and consumed lists then
 * show what the program consumed. The assertions check both the server's stored quantity and the
 * client's InventoryManager.
 */
package com.renvifen.core.purchasing;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.find;
import static com.renvifen.core.purchasing.StoreFixture.product;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.jarcore.ads.controller.AdController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** Buying in the store with real money: unpaid by the billing stand-in, paid by a test-only Play store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    final GameServer server = new GameServer();
    /**
     * Set by StoreFixture.start in setUp; tests read server-side quantities through it and set the
     * key it checks purchase signatures with.
     */
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        // Each test begins with a signed-up player signed in, the inventory and product cache
        // reset, and the currency commodity registered.
        store = StoreFixture.start(server);
        // Price id 11 sells 100 Coins for 0.99 USD in price category 3; because the denomination
        // is USD, the listed price is $0.99, the text buyInStore looks for.
        StoreFixture.sell(server, product(11, "minigolf.coins.100", "Coins", 100, 3, "USD", 0.99f));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the store and taps the row with the price. */
    Activity buyInStore(String price) throws Exception {
        // Builds the store activity through create, start and resume with the store intent.
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Rows appear after the catalog loads; find matches a RowView whose subtree shows a
        // TextView with exactly this text.
        waitFor(() -> find(content, RowView.class, price) != null);
        find(content, RowView.class, price).findViewById(R.id.shiftingButton).performClick();
        // The condition never holds, so waitFor runs all 60 rounds, each sleeping 50 ms and idling
        // the main looper for 100 ms, letting the buy flow settle.
        waitFor(() -> false);
        return activity;
    }

    @Test
    public void unpaidStoreCreditsNothing() throws Exception {
        StoreFixture.bindBilling(new IInAppBillingService.Unpaid());
        Activity activity = buyInStore("$0.99");
        // No IAP credit reached the server; the request log is the failure message.
        assertFalse(server.requests.toString(), server.requests.contains("POST /v3/iap/minigolf/"));
        assertEquals(0, store.quantity(USER, "Coins"));
        assertEquals(0, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        // The inventory was still fetched from the server.
        assertTrue(server.requests.toString(), server.requests.contains("GET /v3/inventory/MINIGOLF/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidPurchaseIsCreditedByTheServerThenConsumed() throws Exception {
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        // The server checks purchase signatures against the public half of this store's key pair.
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        BaseActivity activity = (BaseActivity) buyInStore("$0.99");
        // Nothing reaches the IAP endpoint until the payment result comes back.
        assertTrue(server.requests.toString(), !server.requests.contains("POST /v3/iap/minigolf/"));
        // Feeds in the signed purchase as the buy screen's result; pay() signs the sku and payload
        // that getBuyIntent took during the tap.
        activity.onActivityResult(1901, Activity.RESULT_OK, playStore.pay());
        waitFor(() -> !playStore.consumed.isEmpty());

        assertEquals(100, store.quantity(USER, "Coins"));
        assertEquals(100, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        // token-0, because owned was empty when pay() ran.
        assertEquals("token-0", playStore.consumed.get(0));
        // The request snapshot taken at consume already holds the IAP credit, so the server
        // credited the purchase before it was consumed.
        assertTrue(playStore.requestsAtConsume.get(0).contains("POST /v3/iap/minigolf/"));
    }

    @Test
    public void restoreSendsEachOwnedPurchase() throws Exception {
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        // Calls getBuyIntent directly only to set the sku and payload that pay() signs.
        playStore.getBuyIntent(3, "", "minigolf.coins.100", "inapp", "1");
        // Two payments leave two owned purchases, token-0 and token-1, without the program taking
        // part.
        playStore.pay();
        playStore.pay();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder(Intents.SETTINGS_VIEW).toIntent()).setup().get();
        waitFor(() -> false);
        // The settings screen shows its preferences in its first fragment.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        Preference restore = fragment.findPreference("restorePurchases");
        // Calls the click listener directly, as a tap on the preference would.
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        // consumePurchase removes each owned entry whose data holds the quoted token, so two
        // consumptions empty owned.
        waitFor(() -> playStore.consumed.size() == 2);

        assertEquals(2, server.requests.stream().filter("POST /v3/iap/minigolf/"::equals).count());
        // Two 100-coin purchases make 200 coins.
        assertEquals(200, store.quantity(USER, "Coins"));
        assertTrue(playStore.owned.isEmpty());
    }

    /**
     * Initializes the manager with the activity in both leading arguments and a
     * DefaultPurchasingListener; FastTrack takes it as its second manager.
     */
    static CyderoPurchasingManager cyderoManager(BaseActivity activity) {
        CyderoPurchasingManager manager = new CyderoPurchasingManager();
        manager.initialize(activity, activity, new DefaultPurchasingListener());
        return manager;
    }

    @Test
    public void fastTrackMiniStoreBuysWithCoinsAndOffersTheStore() throws Exception {
        // Five balls for 50 Coins in price category 9; with a non-USD denomination, the listed
        // price is the price cut to an int plus the denomination: 50 Coins.
        StoreFixture.sell(server, product(12, "minigolf.balls.5", "Balls", 5, 9, "Coins", 50));
        // ab_iap_fast_track_skus maps key 55 to a list holding only the balls sku.
        com.renvifen.core.Social.settings(server, "ab_iap_fast_track_skus", "{\"55\":[\"minigolf.balls.5\"]}");
        // 60 coins, enough for one 50-coin purchase but not two.
        StoreFixture.credit(server, StoreFixture.SESSION, "Coins", 2, 60);
        // As the home screen's energy meter does (GameListFragment.energyListener); the home screen
        // itself does not open under the test yet.
        BaseActivity home = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        waitFor(() -> false);
        // The lambda starts each intent FastTrack hands it from the store activity and reports it
        // as handled, so Robolectric records the footer's store intent.
        FastTrack.doFastTrack(home, GenericPurchasingManager.getDefaultPurchasingManager(), cyderoManager(home), intent -> {
            home.startActivity(intent);
            return true;
        }, FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE, com.renvifen.core.api.Enums.IapContext.FAST_TRACK_OPTION_5);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View miniStore = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Lays the dialog out at 480 by 800 so the ListView creates its row views, which find
        // needs in order to see their texts.
        miniStore.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        miniStore.layout(0, 0, 480, 800);
        ListView offers = find(miniStore, ListView.class, null);
        assertEquals(1, offers.getAdapter().getCount());
        // Buys the only offer.
        offers.performItemClick(null, 0, 0);
        waitFor(() -> store.quantity(USER, "Balls") == 5);
        waitFor(() -> InventoryManager.getInstance().getQuantity(CommodityKey.Balls) == 5);
        // 60 minus 50 leaves 10 coins, on the server and in the client.
        assertEquals(10, store.quantity(USER, "Coins"));
        assertEquals(10, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));

        // 10 coins are too few: the server refuses, nothing changes, and the mini store's footer opens the store.
        offers.performItemClick(null, 0, 0);
        // The second internal IAP request is the refused one; the first came from the purchase
        // above.
        waitFor(() -> server.requests.stream().filter("POST /v3/iap/minigolf/internal"::equals).count() == 2);
        waitFor(() -> false);
        assertEquals(5, store.quantity(USER, "Balls"));
        assertEquals(10, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        ((View) find(miniStore, android.widget.TextView.class, "Go to store").getParent()).performClick();
        // The lambda's startActivity recorded this intent, which must name StoreActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void removeAdsPurchaseTurnsAdsOff() throws Exception {
        // Price id 51: one NoAds for 2.99 USD in price category 6.
        com.google.gson.JsonObject noAds = product(51, "minigolf.noads", "NoAds", 1, 6, "USD", 2.99f);
        // Replaces the category key that product() sets equal to the commodity key.
        noAds.addProperty("CategoryKey", "Advertisements");
        StoreFixture.sell(server, noAds);
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        // As after the home screen: the first inventory load is in (settings read a load still arriving as "no inventory, no ads").
        InventoryManager.getInstance().populate(false);
        // Waits until no InventoryGetRequest is running, so the settings screen reads a loaded
        // inventory.
        waitFor(() -> !com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.inventory.api.InventoryGetRequest.class));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder(Intents.SETTINGS_VIEW).toIntent()).setup().get();
        waitFor(() -> false);
        // Ads are on before the purchase.
        assertTrue(AdController.adsEnabled());

        // Minigolf sells remove-ads in its store (price category 6): the setting buys the one offer.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        Preference removeAds = fragment.findPreference("noAdsPreference");
        removeAds.getOnPreferenceClickListener().onPreferenceClick(removeAds);
        waitFor(() -> false);
        settings.onActivityResult(1901, Activity.RESULT_OK, playStore.pay());
        waitFor(() -> !playStore.consumed.isEmpty());

        assertEquals(1, store.quantity(USER, "NoAds"));
        // Once the NoAds purchase is credited and consumed, ads are off.
        assertFalse(AdController.adsEnabled());
    }
}
