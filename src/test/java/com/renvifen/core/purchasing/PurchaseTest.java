package com.renvifen.core.purchasing;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.find;
import static com.renvifen.core.purchasing.StoreFixture.product;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.modules.store.views.RowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** Buying in the store with real money: unpaid by the billing stand-in, paid by a test-only Play store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    final GameServer server = new GameServer();
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        store = StoreFixture.start(server);
        store.products.add(product(11, "minigolf.coins.100", "Coins", 100, 3, "USD", 0.99f));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the store and taps the row with the price. */
    Activity buyInStore(String price) throws Exception {
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View content = activity.findViewById(android.R.id.content);
        waitFor(() -> find(content, RowView.class, price) != null);
        find(content, RowView.class, price).findViewById(R.id.shiftingButton).performClick();
        waitFor(() -> false);
        return activity;
    }

    @Test
    public void unpaidStoreCreditsNothing() throws Exception {
        StoreFixture.bindBilling(new IInAppBillingService.Unpaid());
        Activity activity = buyInStore("$0.99");
        assertFalse(server.requests.toString(), server.requests.contains("POST /v3/iap/minigolf/"));
        assertEquals(0, store.quantity(USER, "Coins"));
        assertEquals(0, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        assertTrue(server.requests.toString(), server.requests.contains("GET /v3/inventory/MINIGOLF/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidPurchaseIsCreditedByTheServerThenConsumed() throws Exception {
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        BaseActivity activity = (BaseActivity) buyInStore("$0.99");
        assertTrue(server.requests.toString(), !server.requests.contains("POST /v3/iap/minigolf/"));
        activity.onActivityResult(1901, Activity.RESULT_OK, playStore.pay());
        waitFor(() -> !playStore.consumed.isEmpty());

        assertEquals(100, store.quantity(USER, "Coins"));
        assertEquals(100, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        assertEquals("token-0", playStore.consumed.get(0));
        assertTrue(playStore.requestsAtConsume.get(0).contains("POST /v3/iap/minigolf/"));
    }

    @Test
    public void restoreSendsEachOwnedPurchase() throws Exception {
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        playStore.getBuyIntent(3, "", "minigolf.coins.100", "inapp", "1");
        playStore.pay();
        playStore.pay();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder(Intents.SETTINGS_VIEW).toIntent()).setup().get();
        waitFor(() -> false);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        Preference restore = fragment.findPreference("restorePurchases");
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        waitFor(() -> playStore.consumed.size() == 2);

        assertEquals(2, server.requests.stream().filter("POST /v3/iap/minigolf/"::equals).count());
        assertEquals(200, store.quantity(USER, "Coins"));
        assertTrue(playStore.owned.isEmpty());
    }
}
