package com.renvifen.core.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import standin.server.GameServer;

/** At start the Firebase token is stored and reported with the app open; a new token is reported the same way. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
        LimitedEvent.resetAll(false); // a fresh install: the storage outlives a test in this JVM
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitOpens(int count) throws Exception {
        // Polls up to 60 times, sleeping 50 ms and advancing the main looper's clock by 100 ms
        // each round so that delayed work can run, and stops early once count opens are logged.
        for (int i = 0; i < 60 && Collections.frequency(server.requests, "POST /v2/open/") < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Requires exactly count, so a duplicate open also fails; the message shows the whole
        // request log.
        assertEquals(server.requests.toString(), count, Collections.frequency(server.requests, "POST /v2/open/"));
    }

    @Test
    public void tokenIsStoredAndReportedWithTheAppOpen() throws Exception {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The splash is built from the intent EntryActivity recorded as started, so it runs with
        // whatever EntryActivity passed on.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, Preferences.getInstance().getGcmRegistrationToken());
        awaitOpens(1);

        // The stored token must change at once, and the open count must then go from 1 to 2.
        Robolectric.setupService(FCMService.class).onNewToken("refreshed-token");
        assertEquals("refreshed-token", Preferences.getInstance().getGcmRegistrationToken());
        awaitOpens(2);
    }
}
