/*
 * Robolectric tests that open the game screen as a debug build, choose the harness from its menu
 * and drive the HarnessView found in the window's view tree. All lookups go through find, a
 * depth-first walk, and button, an exact text match. Each test sets Config.DEBUG and opens its own
 * game; tearDown closes it and resets the static state the tests touch.
 */
package com.renvifen.core.modules.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.game.UnityBridgeTest;
import com.renvifen.core.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;


/** The debug harness of a debug build, opened from the menu of the game screen. */
@RunWith(RobolectricTestRunner.class)
public class HarnessTest {
    private final GameTestSupport support = new GameTestSupport();
    /**
     * Null until a test opens the game, so tearDown skips closing it when a test failed before
     * that point.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) game.pause().stop().destroy();
        UnityBridgeTest.resetProcess();
        Config.DEBUG = false;
        // Static fields outlive the test instance, so this map is nulled through reflection to
        // keep one test's log events out of the next.
        org.robolectric.util.ReflectionHelpers.setStaticField(LogEventManager.class, "logEventCategoryNameLogEventListMap", null);
        support.stop();
    }

    /**
     * Pre-order walk: the view is checked before its children, so get(0) is the topmost match; one
     * list is filled and returned through the recursion.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Exact, case-sensitive text, and Button, a TextView subclass, matches too. A miss throws
     * AssertionError naming the text instead of returning null.
     */
    private static TextView button(View root, String text) {
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("No button " + text);
    }

    @Test
    public void menuOpensTheHarnessWithTheBridgeLog() throws Exception {
        Config.DEBUG = true; // a debug build
        game = UnityBridgeTest.openGame(new Intents.Builder("game.VIEW").add("dailyBonus.VIEW", Boolean.TRUE).toIntent());

        shadowOf(game.get()).clickMenuItem(R.id.menu_harness);
        HarnessView harness = find(game.get().getWindow().getDecorView(), HarnessView.class, new ArrayList<>()).get(0);
        button(harness, "Category: Interstitial Ad").performClick();
        button(harness, "Bridge Message").performClick();
        // The label's new text proves the click switched the category.
        assertNotNull(button(harness, "Category: Bridge Message"));

        ListView log = find(harness, ListView.class, new ArrayList<>()).get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            // No view is passed to recycle, so each position builds its own row; each row must be
            // a TextView.
            lines.add(((TextView) log.getAdapter().getView(i, null, log)).getText().toString());
        }
        // The collected lines are the failure message.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("COMMAND_CLIENT_READY")));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("COMMAND_UNITY_CORE_READY")));
    }

    @Test
    public void networkRevealsTheAdConfigButton() throws Exception {
        Config.DEBUG = true; // a debug build
        game = UnityBridgeTest.openGame(new Intents.Builder("game.VIEW").add("dailyBonus.VIEW", Boolean.TRUE).toIntent());

        shadowOf(game.get()).clickMenuItem(R.id.menu_harness);
        HarnessView harness = find(game.get().getWindow().getDecorView(), HarnessView.class, new ArrayList<>()).get(0);
        // The interstitial ad category's panel: NETWORK shows CONFIG, which shows the ad configuration.
        button(harness, "NETWORK").performClick();
        TextView config = button(harness, "CONFIG");
        // isShown also needs the ancestors visible, so the button really appears.
        assertTrue(config.isShown());
        config.performClick();
        assertEquals("goog-free-prod.ad.config.json", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
