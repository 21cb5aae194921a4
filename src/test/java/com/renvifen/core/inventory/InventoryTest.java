/*
 * Tests that inventory changes go through the server and reach the store screen.
 * StoreFixture.start prepares the server's store endpoints for USER. Each test opens
 * StoreActivity, waits for its first inventory fetch, then credits or adjusts coins through
 * InventoryManager. It checks both the coin counter on screen and the quantity the server holds.
 * waitFor polls until its condition holds, so each check follows the asynchronous round trip.
 */
package com.renvifen.core.inventory;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.purchasing.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** The inventory is fetched, adjusted and credited through the server, and the store's counters follow. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    final GameServer server = new GameServer();
    /**
     * Set in setUp and used to read the quantities the server holds for USER.
     */
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        store = StoreFixture.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void creditsAndAdjustmentsGoThroughTheServerAndShow() throws Exception {
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        TextView coins = activity.findViewById(R.id.store_tabbed_coins);
        // Waiting for the first fetch means the counter changes that follow come from the credit,
        // not from the initial load.
        waitFor(() -> server.requests.contains("GET /v3/inventory/MINIGOLF/"));

        InventoryManager.getInstance().facebookCredit();
        // The Facebook award is read from resources, so the test follows whatever quantity the
        // program is built with.
        int award = activity.getResources().getInteger(R.integer.login_facebook_inventory_incentive_quantity);
        waitFor(() -> coins.getText().toString().equals("" + award));
        // The server's balance equals the award alone, so the user started with no coins.
        assertEquals(server.requests.toString(), award, store.quantity(USER, "Coins"));

        InventoryLineItem spend = new InventoryLineItem();
        spend.setCommodityKey(CommodityKey.Coins);
        // A negative quantity debits: spending exactly the award takes the balance from award back
        // to 0.
        spend.setQuantity(-award);
        InventoryManager.getInstance().adjustInventory(List.of(spend), "ref-1");
        waitFor(() -> coins.getText().toString().equals("0"));
        assertEquals(server.requests.toString(), 0, store.quantity(USER, "Coins"));
        // The adjustment reached the server as a batch request.
        assertTrue(server.requests.toString(), server.requests.contains("POST /batch"));
    }

    /** A batched adjust of several items is chained (DependsOn); the last answer, which the screen shows, holds them all. */
    @Test
    public void batchedAdjustRunsInItsChainedOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        TextView coins = activity.findViewById(R.id.store_tabbed_coins);
        waitFor(() -> server.requests.contains("GET /v3/inventory/MINIGOLF/"));
        List<InventoryLineItem> credits = new java.util.ArrayList<>();
        // Eight credits of 1 to 8 coins: 1+2+…+8 = 36 in total.
        for (int i = 1; i <= 8; i++) {
            InventoryLineItem credit = new InventoryLineItem();
            credit.setCommodityKey(CommodityKey.Coins);
            credit.setQuantity(i);
            credits.add(credit);
        }
        InventoryManager.getInstance().adjustInventory(credits, "ref-2");
        // The counter reads 36 only once all eight credits are applied; an answer from earlier in
        // the chain would show less.
        waitFor(() -> coins.getText().toString().equals("36"));
        // The server's stored quantity agrees with the screen.
        assertEquals(36, store.quantity(USER, "Coins"));
        assertEquals("36", coins.getText().toString());
    }
}
