package com.renvifen.core.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.cydero.platform.CyderoPlatform;
import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.AdEndpoints;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    static {
        // As on Android: msgpack builds its templates by reflection, not by generating classes.
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
    }

    private final GameServer server = new GameServer();
    /**
     * Working-directory names taken before the test, so that tearDown deletes only log files
     * created during it.
     */
    private List<String> filesBefore;

    @Before
    public void setUp() throws Exception {
        filesBefore = Arrays.asList(new File(".").list());
        AdsAnalyticsStart.newProcess();
        AdsAnalyticsStart.newAnalytics();
        AdsAnalyticsStart.start(server);
        com.renvifen.core.Social.settings(server, "android_event_analytics_enabled", "true");
    }

    @After
    public void tearDown() throws Exception {
        AdsAnalyticsStart.cleanUp();
        server.stop();
        AdsAnalyticsStart.newAnalytics();
        for (String name : new File(".").list()) {
            if (!filesBefore.contains(name) && name.contains(".log")) new File(name).delete();
        }
    }

    @Test
    public void aGameEventReachesTheCyderoRenviFenAndFacebookReceiversWithTheUserProperties() throws Exception {
        AdsAnalyticsStart.openGameList();
        // The app's own key does not decode: the test initialises the platform with its own configuration,
        // the collector being the game server stand-in (R.string.analytics_endpoint, set by the application).
        String config = Base64.encodeToString("{\"TitanKey\":\"test-key\",\"HelpshiftAppId\":\"\"}".getBytes(), Base64.NO_WRAP);
        CyderoPlatform.getInstance().initialize(RuntimeEnvironment.getApplication(), config, false, new HashMap<String, String>());
        // The wait ends once the platform holds a device token, which withProperty uses to tie
        // property events to the game events.
        assertTrue(AdsAnalyticsStart.waitFor(() -> com.cydero.analytics.Analytics.getInstance().getDeviceToken() != null));

        // As a login step does.
        Application.getAnalytics().setUserId("7");
        Application.getAnalytics().setProperty("_guestUser", true);
        // hole is an int and share a double; after decoding on the collector they must compare as
        // 3L and 0.1.
        Application.getAnalytics().log(Analytics.PUSH_open, new Params().put("hole", 3).put("share", 0.1));
        Application.getAnalytics().log(Analytics.PURCH_buy_success, new Params().put("sku", "coins"));
        shadowOf(Looper.getMainLooper()).idle();
        // Pushes queued events to the collector now, so the wait below does not depend on the
        // platform's own timing.
        CyderoPlatform.getInstance().flushEvents();
        assertTrue(AdsAnalyticsStart.waitFor(() -> received("PURCH_buy_success") != null
                && withProperty("sys.user_id", "7") && withProperty("_guestUser", "true")));
        assertEquals(3L, ((Map<?, ?>) received("PUSH_open").get("properties")).get("hole"));
        assertEquals(0.1, ((Map<?, ?>) received("PUSH_open").get("properties")).get("share"));

        // The RenviFen receiver batches for the game server; the batch goes when it is due.
        RenviFenAnalyticsController.getInstance().dispatch();
        assertTrue(AdsAnalyticsStart.waitFor(() -> AdEndpoints.clientEvents(server).contains("PUSH_open")));
        // The first entry under that tag must be the purchase, with its sku bundle printed as
        // shown.
        assertEquals("PURCH_buy_success Bundle[{sku=coins}]", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    /** A property event of the same device as the game events. */
    private boolean withProperty(String key, String value) {
        // Uses the PUSH_open event's device token and looks for any event with that token whose
        // properties map holds key with value as a string; for example, _guestUser set to true is
        // expected as "true".
        Object token = received("PUSH_open").get("deviceToken");
        synchronized (server.events) {
            return server.events.stream().anyMatch(e -> token.equals(e.get("deviceToken"))
                    && value.equals(((Map<?, ?>) e.get("properties")).get(key)));
        }
    }

    /**
     * Returns the first recorded event with that name, or null if none has arrived yet; the lock
     * keeps the scan consistent while events are added.
     */
    private Map<String, Object> received(String name) {
        synchronized (server.events) {
            for (Map<String, Object> e : server.events) {
                if (name.equals(e.get("name"))) return e;
            }
        }
        return null;
    }
}
