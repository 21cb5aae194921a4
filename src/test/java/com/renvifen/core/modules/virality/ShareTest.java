/*
 * Robolectric tests for sharing and friend-invite prompts, each run against a local GameServer
 * that setUp starts and tearDown stops after signing out. Each test signs a player in through
 * Social, launches the home activity, drives the dialogs it finds through ShadowDialog, and polls
 * with Social.await until asynchronous work lands. Facebook shares are observed through
 * ShareDialog.shared, which tests clear before acting. chooseFacebook seeds the short-link cache,
 * picks the Facebook row in the open chooser and returns the first shared photo. The chat-prompt
 * tests send their server settings before Social.start, so the launched home screen reads them.
 */
package com.renvifen.core.modules.virality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.modules.virality.share.ShareApplication;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GameServer;

/** Share from the game list's menu: the chooser lists the apps that take the shared text and picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, which
     * tearDown stops.
     */
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
    }

    @After
    public void tearDown() throws Exception {
        // Signs the player out before the server that player signed in with stops.
        Social.signOut();
        server.stop();
    }

    @Test
    public void shareMenuOpensTheChooser() throws Exception {
        Social.signIn(server, "ann");
        // Social.launch(null) gives the home intent with no deep link, and Social.start returns
        // the activity it opened.
        Activity home = Social.start(Social.launch(null));
        // A fake app for the package manager to report; the chooser should list it by its package
        // name.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Send";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.example.messenger";
        messenger.nonLocalizedLabel = "Messenger";
        // The fake app is registered only for ACTION_SEND with type text/plain.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        // Selects the share item directly through a RoboMenuItem carrying its id, without
        // inflating the options menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // The chooser opens asynchronously, so the test waits until the latest dialog both exists
        // and is showing.
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView apps = (GridView) chooser.findViewById(R.id.gridview);
        // Collects the package name of every adapter row; the set keeps one entry for rows that
        // repeat a package.
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.add(((com.renvifen.core.modules.virality.share.ShareApplication) apps.getAdapter().getItem(i)).getPackageName());
        }
        // The set's text is the failure message, so a failing run shows what the chooser did list.
        assertTrue(listed.toString(), listed.contains("com.example.messenger"));
    }
    @Test
    public void facebookChatPromptAsksForChatThenInvitesTheSuggestedFriend() throws Exception {
        // Friend pictures come from this machine, not graph.facebook.com.
        android.graphics.Bitmap square = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // The 4-by-4 bitmap compressed to PNG bytes serves as every friend picture.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        square.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Replacing Picasso's singleton routes the program's image loads through this downloader;
        // Picasso accepts this only before its singleton is first created.
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(org.robolectric.RuntimeEnvironment.getApplication())
                .downloader(new com.squareup.picasso.Downloader() {
                    @Override public Response load(android.net.Uri uri, int networkPolicy) {
                        // Each call wraps the same PNG bytes in a new stream, marks them as not
                        // cached and gives their byte count as the content length.
                        return new Response(new java.io.ByteArrayInputStream(png.toByteArray()), false, png.size());
                    }
                    @Override public void shutdown() { }
                }).build());
        // Virality and the chat prompt are switched on, and the minimum of 0 turns lets a new
        // player qualify at once.
        Social.settings(server, "virality_enabled", "true", "virality_facebook_chat_enabled", "true", "virality_prompt_minimum_turns", "0");
        // The other player, signed up with a Facebook uid, is the friend whose id the invite must
        // carry.
        Social.signUp(server, "{Name: 'bob', FacebookUid: '100000000000002'}");
        // The signed-in player carries LoginManager.TEST_USER_ID as its Facebook uid.
        Social.signInWith(server, "{Name: 'ann', FacebookUid: '" + com.facebook.login.LoginManager.TEST_USER_ID + "'}");
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(null, java.util.Collections.singletonList("public_profile"));

        Social.start(Social.launch(null));
        // The prompt's first page is ready once its enable button exists; clicking it leads to the
        // page with the send button.
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enableButton) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.enableButton).performClick();
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sendChatButton) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.sendChatButton).performClick();
        // Waiting for a recorded Facebook request means the invite has reached the server.
        assertTrue(Social.await(() -> !standin.server.SocialEndpoints.facebookRequests.isEmpty()));
        assertTrue(server.requests.contains("POST /v4/fbchat/minigolf/invite/"));
        // The Friends value prints as a JSON array holding only the friend signed up above,
        // 100000000000002.
        org.junit.Assert.assertEquals("[100000000000002]", standin.server.SocialEndpoints.facebookRequests.get(0).get("Friends").toString());
    }

    @Test
    public void aClosedChatPromptIsNotShownAgainOnTheNextHomeVisit() throws Exception {
        Social.settings(server, "virality_enabled", "true", "virality_facebook_chat_enabled", "true", "virality_prompt_minimum_turns", "0");
        Social.signInWith(server, "{Name: 'ann', FacebookUid: '" + com.facebook.login.LoginManager.TEST_USER_ID + "'}");
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(null, java.util.Collections.singletonList("public_profile"));
        // The same home intent is started twice, so the second visit differs only in what closing
        // the prompt left behind.
        Intent home = Social.launch(null);
        Social.start(home);
        // Waits for a dialog that has a close button, then keeps that dialog to compare against
        // later.
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.closeButton) != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.closeButton).performClick();

        // back on the home screen within the prompt's interval (a day): no prompt
        Social.start(home);
        // Passes only if Social.await reports that no newer dialog ever replaced the closed
        // prompt; any new dialog, not only a prompt, fails the test.
        org.junit.Assert.assertFalse(Social.await(() -> ShadowDialog.getLatestDialog() != prompt));
    }

    @Test
    public void choosingFacebookSharesThePictureWithTheShortLink() throws Exception {
        Social.signIn(server, "ann");
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(null, java.util.Collections.singletonList("public_profile"));
        Activity home = Social.start(Social.launch(null));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        SharePhoto photo = chooseFacebook();
        // The caption is the app's share_message string.
        assertEquals(home.getString(R.string.share_message), photo.caption);
        // This is the short link chooseFacebook stored for the long share link, so the share went
        // out with the cached short link.
        assertEquals("http://127.0.0.1:18080/s/1", photo.imageUrl.toString());
        assertNotNull(photo.bitmap);
    }

    @Test
    public void twitterShareLinkSharesItsMessage() throws Exception {
        Social.signIn(server, "ann");
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(null, java.util.Collections.singletonList("public_profile"));
        // A share deep link with shareType and a URL-encoded message in its query.
        Social.start(Social.launch("minigolf://share?shareType=twitter&message=Beat%20my%20score"));
        // The encoded spaces come back decoded: Beat%20my%20score is shared as the caption Beat my
        // score.
        assertEquals("Beat my score", chooseFacebook().caption);
    }

    /** Picks Facebook in the open share chooser and gives the picture it shared. */
    private static SharePhoto chooseFacebook() throws InterruptedException {
        // The link shortener answers from its cache (bit.ly is off this machine).
        String link = android.net.Uri.parse(com.renvifen.core.util.config.Settings.getMutableString(R.string.general_share_url)).buildUpon()
                .appendQueryParameter("advertiser_sub_publisher", "com.facebook.katana")
                .appendQueryParameter("advertiser_sub_campaign", "general_share").build().toString();
        // The key is the long share link with both query parameters in this order, mapped to the
        // short link the tests then expect as the image URL.
        com.renvifen.core.Application.getStorage().put(link, "http://127.0.0.1:18080/s/1");
        // With the list cleared, the first item that appears after the click comes from this pick.
        ShareDialog.shared.clear();
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Scans rows from 0 until one has package com.facebook.katana; the loop stops only at such
        // a row, so the chooser must list Facebook.
        int facebook = 0;
        while (!((ShareApplication) apps.getAdapter().getItem(facebook)).getPackageName().equals("com.facebook.katana")) facebook++;
        // Clicks that row, passing its position as the row id too.
        apps.performItemClick(null, facebook, facebook);
        assertTrue(Social.await(() -> !ShareDialog.shared.isEmpty()));
        // A Facebook pick shares SharePhotoContent; its first photo is returned.
        return ((SharePhotoContent) ShareDialog.shared.get(0)).photos.get(0);
    }

    @Test
    public void braggingAWonGameSharesTheResultOnFacebook() throws Exception {
        com.google.gson.JsonObject bob = Social.signUp(server, "{Name: 'Bob'}");
        long ann = Social.signIn(server, "Ann");
        // The signed-in player's token comes from Preferences; the opponent's comes from its
        // sign-up answer.
        String annSession = "?SessionToken=" + com.renvifen.core.util.Preferences.getInstance().getSessionToken();
        // A finished game Ann won, 8 points to 5: each plays a hole, and Bob's turn ends the game.
        String gameId = Social.send(server, "POST", "/v3/games/MINIGOLF" + annSession, "{OpponentUserId: " + bob.get("UserId") + "}")
                .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
        // The signed-in player's turn, at Version 1, pushes 8 onto Players[0].Scores and ends the
        // turn.
        Social.send(server, "POST", "/v3/games/minigolf/" + gameId + "/turns" + annSession,
                "{Commands: [['xrpush', 'Players[0].Scores', 8], ['exec', 'TurnOver']], Version: 1}");
        // The opponent's turn, with its own token and Version 2, pushes 5 onto Players[1].Scores,
        // ends the turn and ends the game with the signed-in player's id among GameOver's
        // arguments.
        Social.send(server, "POST", "/v3/games/minigolf/" + gameId + "/turns?SessionToken=" + bob.get("SessionToken").getAsString(),
                "{Commands: [['xrpush', 'Players[1].Scores', 5], ['exec', 'TurnOver'], ['exec', 'GameOver', 4, " + ann + "]], Version: 2}");
        Social.start(Social.launch(null));
        // Waits until the program has stored the game under its id, so the game-over screen opened
        // below can read it.
        assertTrue(Social.await(() -> com.renvifen.core.Application.getStorage().get(gameId, com.renvifen.core.modules.game.api.v3.Game.class) != null));
        // Drops shares made while launching, so only the brag is asserted.
        ShareDialog.shared.clear();

        Activity over = Social.start(new com.renvifen.core.Intents.Builder("gameOver.VIEW").add("game.id", gameId).toIntent());
        over.findViewById(R.id.fbBragButton).performClick();
        assertTrue(Social.await(() -> !ShareDialog.shared.isEmpty()));
        ShareLinkContent post = (ShareLinkContent) ShareDialog.shared.get(0);
        // The title puts the two sign-up names around the scores 8 and 5 from the two turns.
        assertEquals("Ann beat Bob 8 to 5 in Mini Golf!", post.title);
        // The link is the app's game_url string.
        assertEquals(over.getString(R.string.game_url), post.contentUrl.toString());
    }
}
