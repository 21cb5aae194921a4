package com.renvifen.core.modules.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cydero.platform.CyderoPlatform;
import com.helpshift.Helpshift;
import com.renvifen.core.Intents;
import com.renvifen.core.Social;
import com.renvifen.core.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** The help screen from its route shows the help pages at the section asked for. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
    }

    @After
    public void tearDown() throws Exception {
        // The promo inbox a screen fetches must land, or its static "syncing" holds the next test's splash.
        Social.await(() -> !com.renvifen.core.modules.promo.PromoController.shouldBlockForSync(() -> { }));
        Social.signOut();
        server.stop();
    }

    @Test
    public void helpSectionIsShown() throws Exception {
        Social.signIn(server, "ann");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intents.Builder("help.VIEW").add(Intents.HELP_SECTION, "#scoring").toIntent()).setup().get();
        WebView page = (WebView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(Config.HELP_URL + "#scoring", shadowOf(page).getLastLoadedUrl());
        // The page the web view loads is served.
        java.net.HttpURLConnection loaded = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, loaded.getResponseCode());
        assertTrue(loaded.getContentType().startsWith("text/html"));
    }

    /** The FAQ and unread count are the platform's (Unity plugin) calls; no native screen makes them. */
    @Test
    public void faqOpensThroughTheHelpDeskAndTheUnreadCountArrives() throws Exception {
        Social.signIn(server, "ann");
        android.app.Activity home = Social.start(Social.launch(null));
        // The app's own platform key does not decode: the platform is set up with a config holding help-desk keys.
        String config = android.util.Base64.encodeToString(("{\"TitanKey\":\"test-key\",\"HelpshiftApiKey\":\"key\","
                + "\"HelpshiftDomain\":\"help.example.com\",\"HelpshiftAppId\":\"app\"}").getBytes(), android.util.Base64.NO_WRAP);
        CyderoPlatform.getInstance().initialize(home.getApplication(), config, false, new java.util.HashMap<String, String>());

        CyderoPlatform.getInstance().showHelp();
        assertSame(home, Helpshift.faqActivity);
        java.util.List<String> tags = java.util.Arrays.asList((String[]) ((java.util.Map<?, ?>) Helpshift.faqConfig.get("hs-custom-metadata")).get("hs-tags"));
        assertTrue(tags.toString(), tags.contains("android") && tags.contains("c0"));

        Helpshift.unreadReplies.add("Your coins are back.");
        int[] count = {-1};
        CyderoPlatform.getInstance().addHelpNotificationCountListener(unread -> count[0] = unread);
        CyderoPlatform.getInstance().updateHelpNotificationsCount();
        assertTrue(Social.await(() -> count[0] == 1));
    }
}
