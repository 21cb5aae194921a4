package com.renvifen.core.modules.achievements;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.Signed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.TournamentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static JsonObject achievement(int id, String title, int status, int progress, int quantity, int stars) {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Title", title);
        a.addProperty("Description", title);
        a.addProperty("Status", status);
        a.addProperty("Type", 2);
        a.addProperty("Scope", 1);
        a.addProperty("TrackingMethod", 4);
        a.addProperty("Metric", "minigolf." + title.replace(" ", ""));
        a.addProperty("MetricProgress", progress);
        a.addProperty("MetricQuantity", quantity);
        a.addProperty("RewardType", 1);
        a.addProperty("RewardQuantity", stars);
        a.addProperty("CoinPrice", 5);
        a.addProperty("Order", id);
        return a;
    }

    @Test
    public void listLoads() throws Exception {
        Signed.user(server, 7, "Ann");
        TournamentEndpoints t = TournamentEndpoints.of(server);
        t.achievements.add(achievement(1, "Sink Ten", 1, 10, 10, 3));
        t.achievements.add(achievement(2, "Play Five", 0, 2, 5, 2));
        Activity activity = Robolectric.buildActivity(AchievementsActivity.class, new Intents.Builder(Intents.ACHIEVEMENTS_VIEW).toIntent()).setup().get();
        ListView list = activity.findViewById(R.id.achievementsList);
        Signed.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("REQ " + server.requests + " count " + list.getAdapter().getCount());
    }
}
