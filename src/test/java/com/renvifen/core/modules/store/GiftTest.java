/*
 * Tests buying a gift pack in the store and sending one gift to a buddy, against a local server.
 * setUp sells a pack whose credits give the buyer 10 Balls plus 2 Balls as gifts. The test first
 * makes a buddy by creating a game with them over HTTP. It then binds a fake paying Play store
 * whose key the store endpoints verify with, and taps the $2.99 row. Delivering the paid result
 * opens the gifting dialog. Picking the one contact and pressing send moves one ball to the buddy.
 * The store endpoints' counts and the request log are then checked.
 */
package com.renvifen.core.modules.store;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.find;
import static com.renvifen.core.purchasing.StoreFixture.product;
import static com.renvifen.core.purchasing.StoreFixture.texts;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** A pack bought with gifts in it opens the gifting dialog over the buyer's buddies; sending hands a gift on. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    final GameServer server = new GameServer();
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        store = StoreFixture.start(server);
        com.google.gson.JsonObject pack = product(21, "minigolf.balls.giftpack", "Balls", 10, 9, "USD", 2.99f);
        // Two credits of the same commodity: the ItemType 0 line of 10 reaches the buyer's
        // balance, and the ItemType 2 line of 2 is held as gifts, so one sent leaves 1.
        pack.add("Credits", JsonParser.parseString("[{CommodityId:5,CommodityKey:Balls,Quantity:10,ItemType:0},"
                + "{CommodityId:5,CommodityKey:Balls,Quantity:2,ItemType:2}]"));
        StoreFixture.sell(server, pack);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boughtGiftIsSentToABuddy() throws Exception {
        // Buddies come from shared games: the player starts one with the buddy, as the new-game screen does.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/v3/games/MINIGOLF?SessionToken=" + StoreFixture.SESSION).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"OpponentUserId\":" + StoreFixture.BUDDY + "}").getBytes());
        }
        // A 200 confirms the shared game exists, which is what puts the buddy in the dialog's
        // list.
        assertEquals(200, c.getResponseCode());

        StoreFixture.PaidPlayStore playStore = new StoreFixture.PaidPlayStore(server);
        // The store endpoints check purchases with the public half of the fake store's key.
        store.googleKey = playStore.key.getPublic();
        StoreFixture.bindBilling(playStore);
        BaseActivity activity = (BaseActivity) Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        View content = activity.findViewById(android.R.id.content);
        waitFor(() -> find(content, RowView.class, "$2.99") != null);
        find(content, RowView.class, "$2.99").findViewById(R.id.shiftingButton).performClick();
        waitFor(() -> false);
        // Hands the activity the fake store's paid result as the billing flow's answer.
        activity.onActivityResult(1901, Activity.RESULT_OK, playStore.pay());
        // A list of one row means the buddy is the only contact offered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).getCount() == 1);

        // The gifting dialog lists the buddy; the buyer picks them and sends.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A measure and layout pass at 480x800 so the dialog's list creates its rows before they
        // are clicked.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 480, 800);
        // The gift balls are not in the buyer's 10.
        assertEquals(10, store.quantity(USER, "Balls"));
        ListView contacts = find(dialog, ListView.class, "Buddy");
        contacts.performItemClick(null, 0, 0);
        // The send button is found by its localized label.
        find(dialog, android.widget.TextView.class, activity.getString(R.string.send)).performClick();
        waitFor(() -> store.quantity(StoreFixture.BUDDY, "Balls") == 1);

        assertEquals(1, store.quantity(StoreFixture.BUDDY, "Balls"));
        // Of the 2 gift balls, one went to the buddy and 1 remains.
        assertEquals(1, store.gifts.get(USER).get("Balls").get("Quantity").getAsInt());
        assertTrue(server.requests.toString(), server.requests.contains("POST /v4/gifts/MINIGOLF"));
    }
}
