/*
 * Robolectric tests of the store screen against a local server. setUp sells a coin product and a
 * ball product and credits the user 1234 coins. Each test opens StoreActivity and waits until
 * expected text appears on its content view. The tests cover tab titles, prices and the coin and
 * ball counters, a recreated activity showing the products again, and a one-day no-ads pass.
 * texts() collects the texts shown under a view, and assertions print them on failure.
 */
package com.renvifen.core.modules.store;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.product;
import static com.renvifen.core.purchasing.StoreFixture.texts;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** The store screen shows the server's products on their tabs, with the user's coin and ball counts. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    final GameServer server = new GameServer();
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        store = StoreFixture.start(server);
        StoreFixture.sell(server, product(11, "minigolf.coins.100", "Coins", 100, 3, "USD", 0.99f));
        StoreFixture.sell(server, product(13, "minigolf.balls.10", "Balls", 10, 9, "USD", 1.99f));
        // Only coins are credited, so the ball counter stays at 0.
        StoreFixture.credit(server, StoreFixture.SESSION, "Coins", 2, 1234);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storeShowsTabsPricesAndCounts() throws Exception {
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // Waits for both a product price and the grouped coin count, so products and inventory
        // have both been shown.
        waitFor(() -> texts(root).contains("$1.99") && texts(root).contains("1,234"));

        // Tab titles appear upper-cased, product rows as quantity and key with a dollar price.
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.List.of("COINS", "BALLS", "100 Coins", "$0.99", "10 Balls", "$1.99")));
        assertEquals("1,234", ((TextView) activity.findViewById(R.id.store_tabbed_coins)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.store_tabbed_balls)).getText().toString());
    }

    @Test
    public void theStoreShowsItsProductsAgainWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept so the same screen can be recreated.
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup();
        waitFor(() -> texts(controller.get().findViewById(android.R.id.content)).contains("$1.99"));
        // As after turning the device.
        controller.recreate();
        // Fetched after recreate, since the controller now holds a new activity instance.
        View root = controller.get().findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("$1.99"));

        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.List.of("100 Coins", "$0.99", "10 Balls", "$1.99")));
    }

    @Test
    public void aOneDayNoAdsPassShowsTwentyFourHours() throws Exception {
        com.google.gson.JsonObject noAds = product(52, "minigolf.noads.day", "NoAds", 1, 3, "USD", 0.49f);
        noAds.addProperty("CategoryKey", "Advertisements");
        // A subscription length of one day, which the row should render in hours.
        noAds.addProperty("SubscriptionLengthDays", 1);
        StoreFixture.sell(server, noAds);
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // $0.99 is the coin product's price, used as a sign the product list has loaded.
        waitFor(() -> texts(root).contains("$0.99"));
        View window = activity.getWindow().getDecorView();
        // A tall 1600-pixel layout pass so every row, including the no-ads one, is created and
        // measured.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 1600);

        // anyMatch with contains, since the duration may share a text view with other words.
        assertTrue(texts(root).toString(), texts(root).stream().anyMatch(t -> t.contains("24 hours")));
    }
}
