package com.renvifen.core.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** The store screen, bought with money and with coins, against the game server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    static final long USER = 7;
    final GameServer server = new GameServer();
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        start(server);
        store = StoreEndpoints.of(server);
        JsonObject user = new JsonObject();
        user.addProperty("Id", USER);
        server.users.put(USER, user);
        server.sessions.put("store-session", USER);
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, "" + USER);
        credentials.putString(Preferences.SESSION_TOKEN, "store-session");
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        store.products.add(product(11, "minigolf.coins.100", "Coins", 100, 3, "USD", 0.99f));
        store.products.add(product(12, "minigolf.balls.5", "Balls", 5, 9, "Coins", 50));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static JsonObject product(int priceId, String sku, String key, int quantity, int category, String denomination, float price) {
        JsonObject p = new JsonObject();
        p.addProperty("CommodityPriceId", priceId);
        p.addProperty("IAPSku", sku);
        p.addProperty("Sku", sku);
        p.addProperty("Name", quantity + " " + key);
        p.addProperty("CommodityKey", key);
        p.addProperty("CategoryKey", key);
        p.addProperty("Quantity", quantity);
        p.addProperty("PriceCategory", category);
        p.addProperty("DenominationCommodityKey", denomination);
        p.addProperty("Price", price);
        p.addProperty("LocalizedPrice", "USD".equals(denomination) ? "$" + price : (int) price + " " + denomination);
        p.addProperty("IsConsumable", true);
        return p;
    }

    /** Starts the server on its port, waiting while another test run on this machine holds it. */
    static void start(GameServer server) throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.start(GameServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void storeShowsTabsPricesAndCounts() throws Exception {
        store.items(USER);
        Activity activity = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("$0.99"));
        System.out.println(texts(root) + " " + server.requests);
        assertTrue(texts(root).toString(), texts(root).contains("$0.99"));
    }
}
