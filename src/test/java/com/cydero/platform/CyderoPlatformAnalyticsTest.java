/*
 * Runs CyderoPlatform's analytics against a local GameServer acting as the collector. It covers
 * device registration, custom events flushed to the collector, events kept in the on-disk queue
 * when sending fails, and which property values arrive when similar events share one batch. setUp
 * records the working directory's files, resets analytics, starts the collector on a free port and
 * points the endpoint override property at it. tearDown stops the collector, clears the property,
 * closes the platform logger's handlers and deletes .log files that did not exist before. The
 * helpers search the collector's events under its lock, read queue files by priority and poll
 * while running main-looper work.
 */
package com.cydero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.cydero.analytics.Analytics;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.queue.EventDtoConverter;
import com.cydero.analytics.queue.FileObjectQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvifen.core.AdsAnalyticsStart;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CyderoPlatformAnalyticsTest {
    static {
        // As on Android: msgpack builds its templates by reflection, not by generating classes.
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
    }

    private final GameServer collector = new GameServer();
    private List<String> filesBefore;

    @Before
    public void setUp() throws Exception {
        // Snapshot of existing names, so tearDown deletes only log files this test created.
        filesBefore = Arrays.asList(new File(".").list());
        AdsAnalyticsStart.newAnalytics();
        // Port 0 lets the collector take any free port, which start returns.
        int port = collector.start(0);
        // As game.Application does with R.string.analytics_endpoint.
        System.setProperty("override.analytics.endpoint", "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("override.analytics.endpoint");
        // initialize opens a log file in the working directory.
        for (Handler h : java.util.logging.Logger.getLogger(CyderoPlatform.class.getName()).getHandlers()) {
            h.close();
        }
        for (String name : new File(".").list()) {
            if (!filesBefore.contains(name) && name.contains(".log")) {
                new File(name).delete();
            }
        }
    }

    @Test
    public void registersTracksAndFlushesToTheCollectorAndKeepsEventsWhenItFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config is Base64 of a JSON object with a TitanKey and an empty HelpshiftAppId.
        // NO_WRAP keeps the encoding free of line breaks.
        String config = Base64.encodeToString("{\"TitanKey\":\"titan-key\",\"HelpshiftAppId\":\"\"}".getBytes(), Base64.NO_WRAP);
        CyderoPlatform platform = CyderoPlatform.getInstance();
        platform.initialize(app, config, true, new HashMap<String, String>());

        // Registration is asynchronous; the device token is set once the collector has answered.
        waitFor(() -> Analytics.getInstance().getDeviceToken() != null);
        String token = Analytics.getInstance().getDeviceToken();
        assertTrue(collector.devices.containsKey(token));
        assertEquals("android", collector.devices.get(token).get("sys.platform"));

        Map<String, Object> params = new HashMap<>();
        // Sent as the int 7. The assertion below expects it back as 7L, so the collector returns
        // whole numbers as Long.
        params.put("hole", 7);
        platform.trackCustomEvent("putt", params);
        platform.flushEvents();
        waitFor(() -> received("putt") != null);
        Map<String, Object> putt = received("putt");
        // A first launch registers twice (the token request and the version check): either token is the device's.
        assertTrue(collector.devices.containsKey(putt.get("deviceToken")));
        assertEquals(7L, ((Map<?, ?>) putt.get("properties")).get("hole"));
        assertNotNull(received("sys.install"));
        File buffer = app.getDir("analytics", Context.MODE_PRIVATE);
        // Waits until both priority queues, 1 and 2, are empty, so the failure case below starts
        // from an empty buffer.
        waitFor(() -> queued(buffer, 1).isEmpty() && queued(buffer, 2).isEmpty());

        // The collector goes away: the batch fails, and the device then loses its connection
        // too, which ends the retries at once.
        collector.stop();
        AtomicBoolean failed = new AtomicBoolean();
        // On the first "Failed to send batch" record, this handler drops the active network and
        // sets the flag the test waits on.
        platform.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (String.valueOf(record.getMessage()).contains("Failed to send batch")) {
                    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                    shadowOf(cm).setActiveNetworkInfo(null);
                    failed.set(true);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // After the collector stops, no new event may arrive, so its count is taken now for
        // comparison.
        int before = collector.events.size();
        platform.trackCustomEvent("drive", null);
        platform.flushEvents();
        waitFor(failed::get);
        // A short pause lets any late send show up before the count is compared.
        Thread.sleep(300);
        assertEquals(before, collector.events.size());
        // The unsent "drive" event must remain as the only entry in queue priority 1.
        List<EventDto> left = queued(buffer, 1);
        assertEquals(1, left.size());
        assertEquals("drive", left.get(0).getName());
    }

    @Test
    public void aPuttSentAsALikePuttsDuplicateKeepsTheValueThatPuttOverrides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String config = Base64.encodeToString("{\"TitanKey\":\"titan-key\",\"HelpshiftAppId\":\"\"}".getBytes(), Base64.NO_WRAP);
        CyderoPlatform platform = CyderoPlatform.getInstance();
        platform.initialize(app, config, true, new HashMap<String, String>());
        // Waits for the install event so first-launch traffic is out of the way before the batch.
        waitFor(() -> received("sys.install") != null);
        File buffer = app.getDir("analytics", Context.MODE_PRIVATE);
        waitFor(() -> queued(buffer, 1).isEmpty() && queued(buffer, 2).isEmpty());

        // One batch: the first putt is sent as a duplicate of the second, the second of the third.
        platform.trackCustomEvent("putt", params("hole", 1, "par", 3, "strokes", 2));
        platform.trackCustomEvent("putt", params("hole", 2, "par", 3));
        platform.trackCustomEvent("putt", params("hole", 1));
        platform.flushEvents();
        // Only the first putt had "strokes", so its event must still carry its own hole value of
        // 1.
        waitFor(() -> withProperty("strokes") != null);
        assertEquals(1L, withProperty("strokes").get("hole"));
    }

    /** The properties of the first received event that has this property. */
    private Map<?, ?> withProperty(String key) {
        // Locked on the list because the collector's thread adds events to it.
        synchronized (collector.events) {
            for (Map<String, Object> e : collector.events) {
                Map<?, ?> properties = (Map<?, ?>) e.get("properties");
                if (properties != null && properties.containsKey(key)) return properties;
            }
        }
        return null;
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Reads arguments as key/value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    /**
     * Returns the first received event with this name, in arrival order, or null.
     */
    private Map<String, Object> received(String name) {
        synchronized (collector.events) {
            for (Map<String, Object> e : collector.events) {
                if (name.equals(e.get("name"))) return e;
            }
        }
        return null;
    }

    private static List<EventDto> queued(File buffer, int priority) {
        // Queue files are named by priority followed by "analytics.events". Any read failure is
        // reported as a one-item list, so a wait for an empty queue keeps polling instead of
        // passing.
        try {
            List<EventDto> events = new FileObjectQueue<>(new File(buffer, priority + "analytics.events"), new EventDtoConverter())
                    .peekUpTo(Long.MAX_VALUE).getObject();
            return events;
        } catch (Exception e) {
            // read while the queue was being written: not empty, try again
            return new ArrayList<>(Arrays.asList(new EventDto()));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 10 s. Each round idles the main looper so posted work can run, then
        // sleeps 20 ms. assertTrue fails the test once the deadline has passed.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
