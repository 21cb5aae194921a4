/*
 * Drives the program's start under Robolectric against a local GameServer, which each test starts
 * on its default port and stops afterwards. launch() builds the launcher, checks that it hands on
 * to the splash, builds the splash and pumps the main looper until the splash starts its next
 * screen, then returns that intent. StartProgram also calls launch(). A new user is sent to the
 * tutorial after the config fetch, while stored credentials send the user to the home screen.
 */
package com.renvifen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.newUserExperience.TutorialActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.GameServer;

/** The program's start: launcher, application, splash, then the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher as Android would and follows the screens it opens until the splash has moved on. */
    static Intent launch() throws Exception {
        // The intent carries ACTION_MAIN and no extras, as a tap on the launcher icon would send.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent splash = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // At most 40 rounds of a 50 ms real sleep plus 100 ms of looper time: the sleep lets the
        // server's replies arrive, and idleFor runs what they post. If the splash never moves on,
        // the returned intent is null and the caller fails on getComponent().
        for (int i = 0; i < 40 && shadowOf(splashActivity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(splashActivity).getNextStartedActivity();
    }

    @Test
    public void newUserGoesThroughTheSplashToTheTutorial() throws Exception {
        Intent next = launch();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The full request list is the failure message, so a miss shows what was asked instead.
        assertTrue(server.requests.toString(), server.requests.contains("GET /v3/config/MINIGOLF"));
    }

    @Test
    public void storedCredentialsGoStraightToTheGameList() throws Exception {
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, "7");
        credentials.putString(Preferences.SESSION_TOKEN, "stored-session");
        // Stored before launch(), so the splash already finds a user id and session token.
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
