package com.renvifen.core.modules.scratchers;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.find;
import static com.renvifen.core.purchasing.StoreFixture.product;
import static com.renvifen.core.purchasing.StoreFixture.texts;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** Scratchers, switched on by the server's settings, open at the program's start and are scratched on their view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScratcherTest.Gpu.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratcherTest {
    /** The device's GL driver names itself; Robolectric's answers null. */
    @Implements(android.opengl.GLES20.class)
    public static class Gpu {
        /**
         * Answers every GLES20.glGetString query, whatever the name, with one fixed non-null
         * string, so code reading driver details during renderer setup gets a value.
         */
        @Implementation
        protected static String glGetString(int name) {
            return "none";
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    final GameServer server = new GameServer();
    /**
     * Handle from StoreFixture.start, used to seed owned items and to read quantities back per
     * user and key.
     */
    StoreEndpoints store;
    /**
     * Kept by startAndScratch so a later step can hand an activity result to the launched screen.
     */
    BaseActivity home;

    @Before
    public void setUp() throws Exception {
        // Starts the store endpoints first; own, the quantity checks and the Play store key all go
        // through this handle.
        store = StoreFixture.start(server);
        com.renvifen.core.Social.settings(server, "scratchers_enabled", "true");
        // Process-wide: the earlier test's dialog, and the config fetched at most once an hour.
        ReflectionHelpers.setStaticField(ScratcherManager.class, "instance", null);
        // A last load time of zero makes the next config check see the hourly cache as stale and
        // fetch again.
        ReflectionHelpers.setField(com.renvifen.core.util.config.ConfigManager.getInstance(), "lastLoad", 0L);
        // What a gold scratcher wins, and what the other tiles show.
        StoreFixture.sell(server, scratcherPrize(product(31, "minigolf.scratch.br5", "BonusRoll", 5, 20, "GoldScratcher", 1)));
        StoreFixture.sell(server, scratcherPrize(product(32, "minigolf.scratch.br2", "BonusRoll", 2, 20, "SilverScratcher", 1)));
        StoreFixture.sell(server, scratcherPrize(product(33, "minigolf.scratch.coins", "Coins", 50, 20, "SilverScratcher", 1)));
    }

    /**
     * Marks a product as paid for in the Scratchers category, and a BonusRoll product also as the
     * BonusRolls category; other keys such as Coins keep their category. The same object is
     * changed and returned, so the call can sit inside sell.
     */
    static JsonObject scratcherPrize(JsonObject product) {
        product.addProperty("DenominationCommodityCategoryKey", "Scratchers");
        if (product.get("CommodityKey").getAsString().equals("BonusRoll")) product.addProperty("CategoryKey", "BonusRolls");
        return product;
    }

    /**
     * Writes a held scratcher straight into the user's server-side inventory under key. The JSON
     * is built by concatenation, so key must be a bare word that Gson's lenient parser reads as an
     * unquoted string.
     */
    void own(String key, int quantity) {
        // a held scratcher carries its category (Scratchers), which no credit the client sends can give it
        store.items(USER).put(key, JsonParser.parseString("{CommodityId:40,CommodityKey:" + key + ",CategoryKey:Scratchers,Quantity:" + quantity + "}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next test's server can start.
        server.stop();
    }

    /** Starts the program and scratches the whole card on the scratcher dialog that opens. */
    View startAndScratch() throws Exception {
        // The scratcher dialog is not opened here; it opens on its own once the launched screen
        // has loaded settings and inventory.
        home = (BaseActivity) StoreFixture.launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScratcherDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // A condition that never holds makes waitFor spend its whole wait, so the dialog's pending
        // work runs before it is measured.
        waitFor(() -> false);
        // A fixed 480x800 exact layout gives the card a nonzero size; the stroke below is computed
        // from its width and height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Android's GL thread makes the particles' surface once the dialog shows; Robolectric has none.
        find(root, ScratcherGoldFlakesParticleSurfaceView.class, null).getParticleSystemRenderer().onSurfaceCreated(null, null);
        find(root, ScratcherParticleSurfaceView.class, null).getParticleSystemRenderer().onSurfaceCreated(null, null);
        ScratcherView card = find(root, ScratcherView.class, null);
        // Every event reuses t as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Zigzags down the card in 10-pixel steps: even steps reach the right edge and odd steps x
        // 0, e.g. y 0 at the width, y 10 at 0, y 20 at the width, until y passes the height.
        for (int y = 0; y <= card.getHeight(); y += 10) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 10) % 2 == 0 ? card.getWidth() : 0, y, 0));
        }
        // Lifting at the bottom-left ends the single stroke begun by the down event.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, card.getHeight(), 0));
        return root;
    }

    @Test
    public void winningScratcherIsAwarded() throws Exception {
        // setUp stocked the gold scratcher's prize as a BonusRoll product, and the test expects 5
        // BonusRoll once the card is scratched.
        own("GoldScratcher", 1);
        View dialog = startAndScratch();
        waitFor(() -> store.quantity(USER, "BonusRoll") == 5);

        assertEquals(5, store.quantity(USER, "BonusRoll"));
        assertEquals(0, store.quantity(USER, "GoldScratcher"));
        // A winning card is credited through the internal purchase endpoint; the losing test
        // instead sees only an inventory call.
        assertTrue(server.requests.toString(), server.requests.contains("POST /v3/iap/minigolf/internal"));
        assertTrue(texts(dialog).toString(), texts(dialog).contains("Congratulations!"));

        // Measured as Android measures a dialog's window (at most the screen), the card is wide enough to
        // scratch, its tiles lie on ScratcherImpl's 3x2 zones (tile i in row i/2, column i%2), the result is one line.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
        ScratcherImpl card = dialog.findViewById(R.id.scratcher);
        assertTrue(String.valueOf(card.getWidth()), card.getWidth() >= 300);
        int[] tiles = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};
        for (int i = 0; i < 6; i++) {
            View tile = card.findViewById(tiles[i]);
            Rect at = new Rect(0, 0, tile.getWidth(), tile.getHeight());
            card.offsetDescendantRectToMyCoords(tile, at);
            // Each tile must contain its zone's centre, x at one quarter or three quarters of the
            // width for column 0 or 1, y at one, three or five sixths of the height for rows 0 to
            // 2; for a 400x600 card, tile 3 (row 1, column 1) must contain (300, 300).
            assertTrue("tile " + i + " at " + at, at.contains(card.getWidth() / 4 * (1 + i % 2 * 2), card.getHeight() / 6 * (1 + i / 2 * 2)));
        }
        assertEquals(1, ((TextView) dialog.findViewById(R.id.text2)).getLineCount());
    }

    @Test
    public void losingScratcherIsSpentAndMoreAreBoughtInTheStore() throws Exception {
        // No product in setUp names BronzeScratcher as its price, so this card has nothing to win.
        own("BronzeScratcher", 1);
        // An offer of UnknownScratcher in the Scratchers category priced in IAPCurrency; the Get
        // more list offers it, and the test expects 3 of them after paying.
        JsonObject three = product(41, "minigolf.scratchers.3", "UnknownScratcher", 3, 21, "USD", 0.99f);
        three.addProperty("CategoryKey", "Scratchers");
        three.addProperty("DenominationCommodityCategoryKey", "IAPCurrency");
        StoreFixture.sell(server, three);
        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        // Gives the store the public half of the simulated Play store's key pair, so it can check
        // the purchase that pay() returns.
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        View dialog = startAndScratch();
        waitFor(() -> store.quantity(USER, "BronzeScratcher") == 0);

        assertEquals(0, store.quantity(USER, "BonusRoll"));
        // A losing card is spent through the inventory endpoint rather than the purchase endpoint.
        assertTrue(server.requests.toString(), server.requests.contains("POST /v3/inventory/MINIGOLF/"));
        assertTrue(texts(dialog).toString(), texts(dialog).contains("No prize this time."));

        // None left: "Get more" offers scratchers for money, bought through the Play store and credited by the server.
        ((View) find(dialog, TextView.class, "Get more").getParent()).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ScratcherDialog));
        View offers = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        offers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        offers.layout(0, 0, 480, 800);
        // Clicking row 0 of the offers list starts the purchase of that offer.
        find(offers, ListView.class, null).performItemClick(null, 0, 0);
        waitFor(() -> false);
        // Delivers the Play store's paid result to the home screen directly, as the billing screen
        // would on returning.
        home.onActivityResult(1901, Activity.RESULT_OK, playStore.pay());
        // Done only once the purchase has been consumed and the scratcher dialog shows the new
        // count.
        waitFor(() -> !playStore.consumed.isEmpty() && texts(dialog).contains("3"));

        assertEquals(3, store.quantity(USER, "UnknownScratcher"));
        assertTrue(texts(dialog).toString(), texts(dialog).contains("3"));
    }

    @Test
    public void scratchersLinkShowsTheCardWithNoneOwned() throws Exception {
        // Builds the home screen through setup, so it is created, started and resumed with the
        // launch intent.
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class, Social.launch(null)).setup();
        // The link is handed over once the home screen's own inventory load is done (it would drop the link's).
        waitFor(() -> !APIAsyncClient.isRunning(InventoryGetRequest.class));
        // EntryActivity receives the deep link while the home screen is already running.
        Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("minigolf://scratchers"))).setup();
        // The home screen goes through pause and resume, where it acts on the link that was handed
        // over.
        started.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScratcherDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScratcherDialog);
    }
}
