package com.renvifen.core.util.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.Social;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteActivity;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.stats.StatsActivity;
import com.renvifen.core.modules.tournaments.StandingsActivity;
import com.renvifen.core.modules.store.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.GameServer;

/** A link handed to the launcher opens its screen once the home screen is up. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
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
    public void linksOpenTheirScreens() throws Exception {
        Social.signIn(server, "ann");
        // This exercises routing when home is created, as opposed to routing on resume, which the
        // loop below covers.
        Intent homeIntent = Social.launch("minigolf://settings");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        assertEquals(SettingsActivity.class.getName(), opened(home.get()).getComponent().getClassName());

        // Each row pairs a link with the activity it must open; the game row also carries the id
        // checked as game.id.
        Object[][] links = {
                {"minigolf://stats", StatsActivity.class},
                {"minigolf://game?GameId=g-42", GameActivity.class},
                {"minigolf://store", StoreActivity.class},
                {"minigolf://tournament", StandingsActivity.class},
                {"minigolf://invite?InviteType=1&InviteCount=3&RewardQuantity=5&RewardQuantityPerInvite=1&InviteCreditType=0",
                        IncentivizedMultiInviteActivity.class},
        };
        for (Object[] link : links) {
            // Android hands the link to the launcher, then brings the home screen back to the front.
            Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse((String) link[0]))).setup();
            home.pause().resume();
            Intent next = opened(home.get());
            // The link serves as the assertion message, so a failure names the row that broke.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            // Only the game row has an extra to check.
            if (link[1] == GameActivity.class) assertEquals("g-42", next.getStringExtra("game.id"));
        }
    }

    @Test
    public void aRedirectWithoutATargetLeavesTheHomeScreenUp() throws Exception {
        Social.signIn(server, "ann");
        // Neither "target" nor "url" names a page to open.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, Social.launch("minigolf://redirect")).setup();
        assertFalse(home.get().isFinishing());
        // Drains every activity home started; a VIEW among them would mean the redirect opened a
        // page.
        for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, next.getAction());
    }

    /** The first screen the link opened (the launcher's splash and the home screen aside). */
    private static Intent opened(Activity home) throws InterruptedException {
        // Waits for a started activity, then consumes recorded intents in order until one is
        // neither HomeActivity nor SplashActivity.
        Social.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            String screen = next.getComponent().getClassName();
            if (!screen.equals(HomeActivity.class.getName()) && !screen.equals(SplashActivity.class.getName())) return next;
        }
        // Reached only when every recorded intent was the home or splash screen.
        return null;
    }
}
