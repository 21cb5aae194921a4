package com.renvifen.core.modules.virality;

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
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    @Test
    public void shareMenuOpensTheChooser() throws Exception {
        Social.signIn(server, "ann");
        Activity home = Social.start(Social.launch(null));
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Send";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.example.messenger";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView apps = (GridView) chooser.findViewById(R.id.gridview);
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.add(((com.renvifen.core.modules.virality.share.ShareApplication) apps.getAdapter().getItem(i)).getPackageName());
        }
        assertTrue(listed.toString(), listed.contains("com.example.messenger"));
    }
    @Test
    public void facebookChatPromptAsksForChatThenInvitesTheSuggestedFriend() throws Exception {
        // Friend pictures come from this machine, not graph.facebook.com.
        android.graphics.Bitmap square = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        square.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(org.robolectric.RuntimeEnvironment.getApplication())
                .downloader(new com.squareup.picasso.Downloader() {
                    @Override public Response load(android.net.Uri uri, int networkPolicy) {
                        return new Response(new java.io.ByteArrayInputStream(png.toByteArray()), false, png.size());
                    }
                    @Override public void shutdown() { }
                }).build());
        for (String on : new String[]{"virality_enabled", "virality_facebook_chat_enabled"}) server.settings.put(on, "true");
        server.settings.put("virality_prompt_minimum_turns", "0");
        long bob = Social.signIn(server, "bob");
        server.users.get(bob).addProperty("FacebookUid", "100000000000002");
        long ann = Social.signIn(server, "ann");
        server.users.get(ann).addProperty("FacebookUid", com.facebook.login.LoginManager.TEST_USER_ID);
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(null, java.util.Collections.singletonList("public_profile"));

        Social.start(Social.launch(null));
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enableButton) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.enableButton).performClick();
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sendChatButton) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.sendChatButton).performClick();
        assertTrue(Social.await(() -> !standin.server.SocialEndpoints.facebookRequests.isEmpty()));
        assertTrue(server.requests.contains("POST /v4/fbchat/minigolf/invite/"));
        org.junit.Assert.assertEquals("[100000000000002]", standin.server.SocialEndpoints.facebookRequests.get(0).get("Friends").toString());
    }
}
