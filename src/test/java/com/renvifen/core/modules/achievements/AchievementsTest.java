/*
 * Tests the achievements screen against achievements held by the local server. setUp starts the
 * ads and analytics stack, clears Signed's running requests and signs in a user named Ann, whose
 * id goes into USER. achievement() builds an achievement record for the server, which
 * Social.operator registers. open() renews the AchievementManager, fetches the inventory, waits
 * until the manager holds every server achievement, then opens and lays out the screen. Tests then
 * check the progress shown, claiming stars, skipping a goal for coins, and progress tracked from
 * the game.
 */
package com.renvifen.core.modules.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.tournaments.Signed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.GameServer;
import standin.server.StoreEndpoints;
import standin.server.TournamentEndpoints;

/** The achievements screen (achievements.VIEW) against the server's achievements. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    /**
     * Static, so the await lambdas can read it; it is reassigned in each setUp.
     */
    private static long USER;
    /**
     * The star commodity's id, used both as each achievement's reward commodity and as the key in
     * the commodities map.
     */
    private static final int STARS = 9;
    private final GameServer server = new GameServer();
    private TournamentEndpoints achievements;

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
        Signed.forgetRunningRequests();
        USER = Signed.user(server, "Ann");
        achievements = TournamentEndpoints.of(server);
    }

    @After
    public void tearDown() throws Exception {
        Signed.settle();
        server.stop();
    }

    /** AchievementWithProgressDto fields: a meta achievement (type 2) or a goal (1) that rewards stars. */
    static JsonObject achievement(int id, String title, int type, int tracking, int status, int progress, int quantity) {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Title", title);
        a.addProperty("Description", title);
        a.addProperty("Status", status);
        a.addProperty("Type", type);
        a.addProperty("Scope", 1);
        a.addProperty("TrackingMethod", tracking);
        // The metric name is derived from the title with its spaces removed: "Sink Ten" gives
        // "minigolf.SinkTen".
        a.addProperty("Metric", "minigolf." + title.replace(" ", ""));
        a.addProperty("MetricProgress", progress);
        a.addProperty("MetricQuantity", quantity);
        a.addProperty("RewardType", 1);
        a.addProperty("RewardCommodityId", STARS);
        // Every built achievement rewards 3 stars and costs 5 coins to skip.
        a.addProperty("RewardQuantity", 3);
        a.addProperty("CoinPrice", 5);
        a.addProperty("Order", id);
        return a;
    }

    private Activity open() throws Exception {
        // Signed.fresh comes before getInstance(), so the next line creates a new manager that
        // loads from this test's server.
        Signed.fresh(AchievementManager.class);
        AchievementManager.getInstance();
        com.renvifen.core.inventory.InventoryManager.getInstance().populate(true);
        // Comparing counts with the server's list waits until every registered achievement is
        // loaded, not just the first answer.
        assertTrue(server.requests.toString(), Signed.await(() -> server.requests.contains("GET /v3/inventory/MINIGOLF/")
                && AchievementManager.getInstance().getAllAchievements().size() == achievements.achievements.size()));
        Activity activity = Robolectric.buildActivity(AchievementsActivity.class, new Intents.Builder(Intents.ACHIEVEMENTS_VIEW).toIntent()).setup().get();
        ListView list = activity.findViewById(R.id.achievementsList);
        // The list adapter is a HeaderViewListAdapter (see the claim test), so its count includes
        // header rows; more than one is taken to mean rows have arrived.
        assertTrue(Signed.await(() -> list.getAdapter().getCount() > 1));
        // Layout turns adapter items into child views, which row() and own() search.
        Signed.layout(activity);
        return activity;
    }

    static AchievementsItemView row(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.achievementsList);
        // Only laid-out children are searched, so a row outside the laid-out area is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Titles are compared without regard to case.
            if (child instanceof AchievementsItemView && title.equalsIgnoreCase(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return (AchievementsItemView) child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The screen's own view with this id, not a row's (the rows use the same ids). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T own(Activity activity, int id) {
        // Only the list's parent's direct children are searched, which skips the same ids inside
        // rows.
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.achievementsList).getParent();
        for (int i = 0; i < column.getChildCount(); i++) if (column.getChildAt(i).getId() == id) return (T) column.getChildAt(i);
        throw new AssertionError("no view " + id);
    }

    @Test
    public void claimingACompletedAchievementCreditsItsStarsThoughNoneAreHeldYet() throws Exception {
        // The game's commodities: the user holds no stars yet.
        com.renvifen.core.Social.operator(server, "commodities", "{\"" + STARS + "\": \"Stars\"}");
        // Three achievements with statuses 1, 0 and 2; their progress is 10 of 10, 2 of 5 and 1 of
        // 1.
        com.renvifen.core.Social.operator(server, "achievements", achievement(1, "Sink Ten", 2, 4, 1, 10, 10));
        com.renvifen.core.Social.operator(server, "achievements", achievement(2, "Play Five", 2, 4, 0, 2, 5));
        com.renvifen.core.Social.operator(server, "achievements", achievement(5, "First Putt", 2, 4, 2, 1, 1));
        Activity activity = open();
        // The screen's bar and each row's ring show the percentages beside them.
        ProgressBar bar = own(activity, R.id.progressBar);
        assertEquals(33, bar.getProgress());
        ProgressBar ring = row(activity, "Play Five").findViewById(R.id.progressBar);
        // Play Five's ring shows 2 of 5 as 40 percent.
        assertEquals(40, ring.getProgress());

        // The claim button flips the status and tells the adapter, whose particles need a GL
        // thread that Robolectric has not; the adapter's own completion path follows it.
        AchievementWithProgressDto sinkTen = AchievementManager.getInstance().getAllAchievements().stream().filter(a -> a.getId() == 1).findFirst().get();
        sinkTen.setStatus(com.renvifen.core.api.Enums.AchievementStatus.Complete);
        ListView list = activity.findViewById(R.id.achievementsList);
        ((AchievementsFragment.AchievementsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onComplete(sinkTen);

        // 3 stars is Sink Ten's RewardQuantity, credited although the user held no stars before.
        assertTrue(Signed.await(() -> StoreEndpoints.of(server).quantity(USER, "Stars") == 3));
        assertTrue(server.requests.contains("POST /v4/achievements/MINIGOLF/complete"));
        // The manager's total matches the single claimed reward.
        assertEquals(3, AchievementManager.getInstance().getUserAchievements().getTotalStarsEarned());
    }

    @Test
    public void skippingAGoalPaysItsPriceInCoins() throws Exception {
        // The user is credited 20 coins; skipping costs the CoinPrice of 5, which leaves the 15
        // checked below.
        com.renvifen.core.purchasing.StoreFixture.credit(server, com.renvifen.core.util.Preferences.getInstance().getSessionToken(), "Coins", 2, 20);
        com.renvifen.core.Social.operator(server, "achievements", achievement(3, "Hole In One", 1, 2, 0, 0, 1));
        Activity activity = open();

        row(activity, "Hole In One").findViewById(R.id.achievement_skip).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Signed.await(() -> StoreEndpoints.of(server).quantity(USER, "Coins") == 15));
        // The skip is sent as a purchased completion.
        assertTrue(server.requests.contains("POST /v4/achievements/MINIGOLF/purchasecompletion"));
    }

    @Test
    public void progressFromTheGameReachesTheServer() throws Exception {
        // Birdies starts at a progress of 1 out of 5.
        com.renvifen.core.Social.operator(server, "achievements", achievement(4, "Birdies", 2, 3, 0, 1, 5));
        open();

        // Tracking 4 on top of the stored 1 reaches the quantity of 5, so one achievement is then
        // expected to be ready.
        AchievementManager.getInstance().track(new com.renvifen.core.modules.achievements.ProgressDto("Birdies", 4));

        assertTrue(Signed.await(() -> server.requests.contains("POST /v4/achievements/MINIGOLF/progress")
                && AchievementManager.getInstance().countReadyForCompletion() == 1));
    }
}
