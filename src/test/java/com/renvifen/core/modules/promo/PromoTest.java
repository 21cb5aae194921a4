/*
 * Runs promos end to end against the local server. Each test registers promo data and its content
 * through Social.operator and reaches a display point: app entry through the splash and home
 * screens, or a turn posted in a game. It then answers the step shown and checks both the effect
 * and the step reports the server received. Small helpers support this: json and png build
 * payloads, reports flattens the recorded reports to "step:answer" text, and started drains a
 * screen's started activities until one of a given class.
 */
package com.renvifen.core.modules.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.help.HelpActivity;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.StoreFixture;
import com.renvifen.core.util.Config;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.GameServer;
import standin.server.SocialEndpoints;

/**
 * Promos from the inbox run at app entry and at turn end: each step kind (alert, modal, web, native
 * modal) shows, its answers run their actions (link, reward, invite, store sale) and are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    private final GameTestSupport support = new GameTestSupport();
    /**
     * This is the same server that support starts, so anything set through Social.operator is what
     * the app reads.
     */
    private final GameServer server = support.server;

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        // The sign-out runs before support.stop, while the server is still up.
        Social.signOut();
        support.stop();
    }

    @Test
    public void appEntryAlertRunsItsLinkAndReports() throws Exception {
        // One alert step with two buttons: the 'go' response carries a settings link, and 'no'
        // carries no parameters. Gson's parseString is lenient, so the unquoted keys and single
        // quotes are accepted.
        Social.operator(server, "promos", JsonParser.parseString("{PromoId: 5, MessageId: 'm5', CampaignName: 'spring', DisplayPoint: 10,"
                + " Steps: [{Name: 'ask', DisplayType: 1, Alert: {Title: 'Spring', Message: 'See your settings?',"
                + "   Buttons: [{Text: 'No', ResponseKey: 'no'}, {Text: 'Go', ResponseKey: 'go'}]}}],"
                + " Responses: [{ActionType: 10, ResponseKey: 'go', ActionParams: {AndroidTargetUrl: 'minigolf://settings'}},"
                + "   {ActionType: 0, ResponseKey: 'no'}]}"));
        Social.signIn(server, "ann");
        // A cold start: the splash sees the session start, and pauses as the game list comes over it.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The splash is built from the intent the entry screen started.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        assertTrue(Social.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null));
        // The splash is paused before its started intent is taken and stopped only once home is
        // set up, matching the order a device uses as home comes over it.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash.pause().get()).getNextStartedActivity()).setup();
        splash.stop();
        Activity home = homeScreen.get();
        assertTrue(Social.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("See your settings?", shadowOf(alert).getMessage().toString());
        assertSame(home, ((android.view.ContextThemeWrapper) alert.getContext()).getBaseContext()); // shown over the game list
        // The positive button must answer 'go', as the report checked below shows.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Social.await(() -> !SocialEndpoints.promoReports.isEmpty()));
        // Only the first update of the first report is read; it must carry the response key and
        // the promo's MessageId.
        JsonObject update = SocialEndpoints.promoReports.get(0).getAsJsonArray("Updates").get(0).getAsJsonObject();
        assertEquals("go", update.get("ResponseKey").getAsString());
        assertEquals("m5", update.get("MessageId").getAsString());
        android.content.Intent next;
        // The empty loop drains started activities until it reaches SettingsActivity. If none
        // comes, next ends up null and assertNotNull fails.
        while ((next = shadowOf(home).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
            // the home screen may start others first
        }
        assertNotNull(next);

        // A second resume within the session shows nothing more.
        homeScreen.pause().resume();
        // A full second of looper time would give any further promo room to appear; the latest
        // alert being the same one shows that none did.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appEntryModalRedeemsItsRewardThenItsWebPageOpensTheInvite() throws Exception {
        String coins = Config.CURRENCY.getCommodityKey().getKey();
        // The FREE100 offer grants 100 of the currency commodity, and the 'claim' response redeems
        // it by that code.
        Social.operator(server, "offers", json("{FREE100: {Amount: 100, CommodityKey: '" + coins + "'}}"));
        // The modal's config sizes the step 280x400 and places a 100x40 'claim' button at (90,
        // 340). The dialog is then searched for a view tagged 'claim'.
        Social.operator(server, "promoContent?promo=offer&file=config.json", "{steps: {offer: {dimensions: [280, 400], buttons: {claim: {dimensions: [100, 40], position: [90, 340]}}}}}");
        // Both images are the same small blank PNG from png().
        Social.operator(server, "promoContent?promo=offer&file=offer/background.png", png());
        Social.operator(server, "promoContent?promo=offer&file=offer/claim.png", png());
        Social.operator(server, "promoContent?promo=page&file=index.html", "<a href='promo://invite'>Invite friends</a>");
        String content = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/promo-content/";
        // Two steps: 'offer', whose 'claim' response redeems FREE100 and moves on through NextStep
        // to 'page'; and 'page', whose 'invite' response asks for an invite with a reward of 50.
        Social.operator(server, "promos", json("{PromoId: 6, MessageId: 'm6', DisplayPoint: 10,"
                + " Steps: [{Name: 'offer', DisplayType: 0, ContentUrl: '" + content + "offer'}, {Name: 'page', DisplayType: 4, ContentUrl: '" + content + "page'}],"
                + " Responses: [{ActionType: 40, ResponseKey: 'claim', NextStep: 'page', ActionParams: {OfferRedemptionCode: 'FREE100'}},"
                + "   {ActionType: 30, ResponseKey: 'invite', ActionParams: {InviteType: 3, InviteCreditType: 1, InviteCount: 3, RewardQuantity: 50}}]}"));
        // Launching brings the app up to its home screen; the cast to BaseActivity gives access to
        // its fragment manager.
        BaseActivity home = (BaseActivity) Social.start(Social.launch(null));

        // The modal step is built from its zip: tapping its button redeems the offer, then the web step shows.
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("claim") != null));
        // The balance is read before the claim, so the +100 check below is relative, e.g. 250 held
        // must become 350.
        int coinsHeld = InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey());
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("claim").performClick();
        // The web step appears as a fragment tagged 'webpromo' on the home screen.
        assertTrue(Social.await(() -> home.getSupportFragmentManager().findFragmentByTag("webpromo") != null));
        assertEquals(coinsHeld + 100, InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()));
        // Exactly one redemption is recorded, written as code/user id.
        assertEquals(List.of("FREE100/" + GameTestSupport.ME), SocialEndpoints.offersRedeemed);

        // The page's promo:// link answers the step: its invite action opens the invite screen.
        WebView page = (WebView) home.getSupportFragmentManager().findFragmentByTag("webpromo").getView().findViewById(R.id.webView);
        // The page loaded must end in /webpromo/index.html, not the server's content URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/webpromo/index.html"));
        shadowOf(page).getWebViewClient().onPageStarted(page, "promo://invite", null);
        Intent invite = started(home, IncentivizedMultiInviteActivity.class);
        // The invite screen receives the response's RewardQuantity and the promo's id as extras.
        assertEquals(50, invite.getIntExtra("rewardQuantity", 0));
        assertEquals(6, invite.getIntExtra("promoId", 0));
        // One report per step, read in order.
        assertTrue(Social.await(() -> SocialEndpoints.promoReports.size() >= 2));
        assertEquals("offer:claim page:invite", reports());
    }

    @Test
    public void turnEndTournamentResultOffersItsSaleInTheStore() throws Exception {
        // The result is keyed by tournament id and user id. For this Level 4 result, the Enter
        // button is expected to offer level 5.
        Social.operator(server, "tournamentResults", json("{'t9/" + GameTestSupport.ME + "': {Level: 4, PrizesWon: [], BuddiesListPrizeWon: 20}}"));
        // The step names tournament t9 through ModalText, and its buttonEnter response names the
        // sku the store must be asked for.
        Social.operator(server, "promos", json("{PromoId: 7, MessageId: 'm7', DisplayPoint: 20,"
                + " Steps: [{Name: 'won', DisplayType: 3, ContentUrl: 'TournamentsV3Promo', ModalText: {TournamentId: 't9'}}],"
                + " Responses: [{ActionType: 20, ResponseKey: 'buttonEnter', ActionParams: {Sku: 'minigolf.level5'}}]}"));
        List<String> skus = new ArrayList<>();
        // The billing service records every sku it is asked for; 0 is the billing API's OK result
        // for isBillingSupported.
        StoreFixture.bindBilling(new IInAppBillingService.Unpaid() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                skus.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        });
        String gameId = support.createGame(GameTestSupport.ME, "{OpponentUserId: " + GameTestSupport.BOB + "}");
        Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
        // Version 2 shows the opened game has posted its turn; the promo must also be loaded for
        // turn end before the engine's message is sent.
        GameTestSupport.waitFor("turn posted and promo loaded", () -> support.game(gameId).get("Version").getAsLong() == 2 && PromoController.isTurnEnd());

        // The engine asks for the end-of-turn ad: the promo shows instead, with the player's result.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":17}");
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enter) != null));
        TextView enter = ShadowDialog.getLatestDialog().findViewById(R.id.enter);
        // The expected label is enter_level_x formatted with 5.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_level_x, 5), enter.getText().toString());
        enter.performClick();
        // The click must reach getBuyIntent with the promo's sku.
        assertTrue(Social.await(() -> skus.contains("minigolf.level5")));
        // The 'won' report carries no ResponseKey, so reports() prints null for it.
        assertEquals("won:null", reports());
    }

    @Test
    public void tournamentResultEnterDoesNotAlsoRunTheCloseResponse() throws Exception {
        Social.operator(server, "tournamentResults", json("{'t9/" + GameTestSupport.ME + "': {Level: 4, PrizesWon: [], BuddiesListPrizeWon: 20}}"));
        // Each response opens its own screen (Enter opens settings, the close response opens
        // help), so the screens started show which responses ran.
        Social.operator(server, "promos", json("{PromoId: 8, MessageId: 'm8', DisplayPoint: 10,"
                + " Steps: [{Name: 'won', DisplayType: 3, ContentUrl: 'TournamentsV3Promo', ModalText: {TournamentId: 't9'}}],"
                + " Responses: [{ActionType: 10, ResponseKey: 'buttonEnter', ActionParams: {AndroidTargetUrl: 'minigolf://settings'}},"
                + "   {ActionType: 10, ResponseKey: 'defaultCloseButton', ActionParams: {AndroidTargetUrl: 'minigolf://help'}}]}"));
        Activity home = Social.start(Social.launch(null));
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enter) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        // Every started activity's component is drained into the list, and its string form is
        // searched for class names.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) opened.add(String.valueOf(next.getComponent()));
        assertTrue(opened.toString(), opened.toString().contains(SettingsActivity.class.getName()));
        assertFalse(opened.toString(), opened.toString().contains(HelpActivity.class.getName()));
    }

    private static JsonObject json(String text) {
        // The text must parse to an object, or getAsJsonObject throws.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A blank 4x4 ARGB bitmap compressed to PNG gives a small, valid image to serve as promo
        // content.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The step reports sent, as "step:answer". */
    private static String reports() {
        List<String> out = new ArrayList<>();
        // The loop iterates a copy, so reports recorded meanwhile do not disturb it.
        for (JsonObject report : new ArrayList<>(SocialEndpoints.promoReports)) {
            JsonObject update = report.getAsJsonArray("Updates").get(0).getAsJsonObject();
            // String concatenation prints a missing ResponseKey as "null", e.g. "won:null".
            out.add(update.get("Step").getAsString() + ":" + (update.has("ResponseKey") ? update.get("ResponseKey").getAsString() : null));
        }
        return String.join(" ", out);
    }

    /** The next activity of this class the screen started (skipping others it started first). */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        // The wait's result is not checked: if nothing started, the loop below finds null and
        // assertNotNull fails.
        Social.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next;
        // The loop skips started activities of other classes until it reaches the one asked for,
        // or the queue runs out.
        while ((next = shadowOf(from).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(cls.getName())) {
            // the home screen may start others first
        }
        assertNotNull(next);
        return next;
    }
}
