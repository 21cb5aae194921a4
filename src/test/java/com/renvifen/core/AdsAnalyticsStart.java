package com.renvifen.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvifen.core.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Start helpers for the ads and analytics tests. */
public final class AdsAnalyticsStart {
    private AdsAnalyticsStart() {
    }

    /** Starts the program with stored credentials and opens the screen the splash goes to (the game list). */
    public static ActivityController<? extends Activity> openGameList() throws Exception {
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, "7");
        credentials.putString(Preferences.SESSION_TOKEN, "stored-session");
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        Intent next = StartTest.launch();
        ActivityController<? extends Activity> home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Starts the server on its default port, waiting while another test run on this machine holds it. */
    public static void start(GameServer server) throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.start(GameServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Clears the ad client and inventory a previous test in this JVM set up, as a new process starts without them. */
    public static void newProcess() throws Exception {
        clear(com.renvifen.core.ads.CyderoClient.class, "sharedClient");
        clear(com.renvifen.core.ads.MoPubClient.class, "sharedClient");
        clear(com.renvifen.core.inventory.InventoryManager.class, "instance");
        clear(com.renvifen.core.util.Preferences.class, "ourInstance");
        clear(com.renvifen.core.ads.config.AdConfig.class, "currentConfiguration");
        clear(com.renvifen.core.ads.config.AdConfig.class, "adConfigurationNameList");
    }

    /** Undoes an analytics initialisation a previous test made, so the platform initialises again. */
    public static void newAnalytics() throws Exception {
        java.lang.reflect.Field initialized = com.cydero.platform.CyderoPlatform.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(com.cydero.platform.CyderoPlatform.getInstance(), false);
        clear(com.cydero.analytics.Analytics.class, "analytics");
    }

    /** Creates a local (pass and play) game as the new-game menu does and returns the route it opens it with. */
    public static Intent localGame() {
        String id = com.renvifen.core.modules.game.GameManager.createLocalGame();
        return new Intents.Builder("game.VIEW").add("game.id", id).add("game.isLocal", true).toIntent();
    }

    /** Leaves no stored data (games, the new-user flow's state) or credentials for the tests that follow in this JVM. */
    public static void cleanUp() {
        Application.getStorage().clearAllData();
        Preferences.clearCredentials();
    }

    private static void clear(Class<?> cls, String staticField) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static Intent launch() throws Exception {
        return StartTest.launch();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }
}
