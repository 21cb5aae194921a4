package com.renvifen.core.social.aid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.purchasing.StoreFixture;
import com.cydero.viewutils.ModelDrivenListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.server.GameServer;
import standin.server.SocialEndpoints;

/** The aid inbox: help a Facebook friend sent is accepted, and help is sent back as thanks. */
@RunWith(RobolectricTestRunner.class)
public class AidInboxTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
    }

    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    @Test
    public void acceptHelpAndThankTheSender() throws Exception {
        String bob = Social.signUp(server, "{Name: 'bob', FacebookUid: '100000000000002'}").get("SessionToken").getAsString();
        long ann = Social.signInWith(server, "{Name: 'ann', FacebookUid: '" + LoginManager.TEST_USER_ID + "'}");
        // Logs in with a null activity; the aid calls below address ann through the test user id.
        LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("public_profile"));
        // Bob asks Ann for help, then sends her help, from his device
        Social.send(server, "POST", "/v4/aid/MINIGOLF/request?SessionToken=" + bob, "{RequestId: 'fbreq-0', FacebookUserIds: ['" + LoginManager.TEST_USER_ID + "']}");
        // With fbreq-0 this gives ann's inbox one request and one piece of help from bob.
        Social.send(server, "POST", "/v4/aid/MINIGOLF/send?SessionToken=" + bob, "{RequestId: 'fbreq-1', FacebookUserIds: ['" + LoginManager.TEST_USER_ID + "']}");

        ActivityController<AidInboxActivity> inbox = Robolectric.buildActivity(AidInboxActivity.class, new Intents.Builder("aidInbox.VIEW").toIntent()).setup();
        AidInboxActivity activity = inbox.get();
        Social.await(() -> !AidInboxManager.getInstance().getAccepted().isEmpty());
        assertTrue(Social.await(() -> !AidInboxManager.getInstance().getAccepted().isEmpty()));
        activity.findViewById(R.id.acceptAll).performClick();
        // After Accept all, three aid bodies are expected: index 1 must be flagged Accepted, and
        // index 2 must be ann's thanks addressed to bob's Facebook id.
        assertTrue(Social.await(() -> SocialEndpoints.aid.size() == 3));
        assertTrue(SocialEndpoints.aid.get(1).get("Accepted").getAsBoolean());
        JsonObject thanks = SocialEndpoints.aid.get(2);
        assertEquals(ann, thanks.get("From").getAsLong());
        assertEquals("100000000000002", thanks.getAsJsonArray("To").get(0).getAsString());
        // The help sent answered Bob's request: the inbox, fetched again on leaving it, holds Bob's new help only.
        Social.send(server, "POST", "/v4/aid/MINIGOLF/send?SessionToken=" + bob, "{RequestId: 'fbreq-2', FacebookUserIds: ['" + LoginManager.TEST_USER_ID + "']}");
        inbox.pause().stop().destroy();
        assertTrue(Social.await(() -> !AidInboxManager.getInstance().getAccepted().isEmpty()));
        // An empty requested list shows that bob's fbreq-0 request no longer stands after ann's
        // thanks.
        assertTrue(AidInboxManager.getInstance().getRequested().isEmpty());
    }

    @Test
    public void suggestionsLinkAsksAFacebookFriendForHelp() throws Exception {
        // Only bob's user id is read here; nothing is posted from his side, so the first aid body
        // recorded comes from ann's choice in the selector.
        long bob = Social.signUp(server, "{Name: 'bob', FacebookUid: '100000000000002'}").get("UserId").getAsLong();
        long ann = Social.signInWith(server, "{Name: 'ann', FacebookUid: '" + LoginManager.TEST_USER_ID + "'}");
        LoginManager.getInstance().logInWithReadPermissions(null, Collections.singletonList("public_profile"));
        // the suggestions the inbox loaded earlier
        assertTrue(Social.await(() -> !AidInboxManager.getInstance().getSuggested().isEmpty()));

        // The selector dialog shows up asynchronously, so the test polls friends() until it
        // returns a list.
        Social.start(Social.launch("minigolf://aidsuggestions"));
        assertTrue(Social.await(() -> friends() != null));
        ModelDrivenListView<?> friends = friends();
        // Checks the first row, then presses the view whose text is Send; the assertions below
        // expect that row to be bob.
        friends.setItemChecked(0, true);
        StoreFixture.find(friends.getRootView(), TextView.class, "Send").performClick();
        assertTrue(Social.await(() -> !SocialEndpoints.aid.isEmpty()));
        // The first aid body must carry Type 2 and address bob's Facebook id.
        assertEquals(2, SocialEndpoints.aid.get(0).get("Type").getAsInt());
        assertEquals("100000000000002", SocialEndpoints.aid.get(0).getAsJsonArray("To").get(0).getAsString());
    }

    /** The friend list on the selector the link shows, once it is up. */
    private static ModelDrivenListView<?> friends() {
        // Returns null until a dialog exists, which lets Social.await poll this method; the list
        // is found by class, with null passed in place of a label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : StoreFixture.find(dialog.getWindow().getDecorView(), ModelDrivenListView.class, null);
    }
}
