package com.renvifen.core.modules.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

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
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() throws Exception {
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
    }
}
