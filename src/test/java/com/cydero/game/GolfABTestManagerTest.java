/*
 * Checks GolfABTestManager's handling of the skip-tutorial test and one of its defaults, against a
 * fresh process and a GameServer. The first test follows the launch into TutorialActivity and
 * builds a GameActivity from the intent the tutorial starts. It then reads the "ab_store"
 * SharedPreferences for the stored variant and looks for the skip button, rewrites the stored
 * value and builds the game again. The second test resets the AB store and reads
 * GUEST_MODE_AVAILABLE.
 */
package com.cydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.newUserExperience.TutorialActivity;

import com.renvifen.core.util.abtesting.ABTestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GolfABTestManagerTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        AdsAnalyticsStart.newProcess();
        AdsAnalyticsStart.start(server);
    }

    @After
    public void tearDown() {
        AdsAnalyticsStart.cleanUp();
        server.stop();
    }

    @Test
    public void aNewUserIsAssignedAStoredVariantAndTheTutorialBranchesOnIt() throws Exception {
        // getNextStartedActivity returns the intent the tutorial started, and both game activities
        // below are built from it.
        Intent tutorial = shadowOf(Robolectric.buildActivity(TutorialActivity.class, AdsAnalyticsStart.launch()).setup().get())
                .getNextStartedActivity();
        Activity game = Robolectric.buildActivity(GameActivity.class, tutorial).setup().get();
        // Runs one second of main-looper time, so delayed work posted during setup has run before
        // the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("ab_store", Context.MODE_PRIVATE);
        // The golf variant (no skip prompt) is assigned and stored.
        assertEquals("false", store.getString("ab_prompt_skip_tutorial_enabled", null));
        assertNull(game.findViewById(R.id.skipTutorialButton));

        // A stored assignment is read back as it is, and the tutorial then offers to skip.
        store.edit().putString("ab_prompt_skip_tutorial_enabled", "true").apply();
        // A new activity is built so the assignment is read again from the store.
        game = Robolectric.buildActivity(GameActivity.class, tutorial).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(game.findViewById(R.id.skipTutorialButton));
    }

    @Test
    public void theGolfVariantsReplaceTheDefaults() {
        // Resetting first means no assignment stored by another test decides the value.
        ABTestManager.resetABStore();
        assertFalse(new GolfABTestManager().GUEST_MODE_AVAILABLE.getValue());
    }
}
