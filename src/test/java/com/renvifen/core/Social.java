package com.renvifen.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Shared by the social jobs' tests: a signed-in user, the launcher with a link, and waiting. */
public final class Social {
    private Social() {
    }

    /** A user the server knows, with a session stored on the device as after a login. */
    public static long signIn(GameServer server, String name) {
        long id = server.ids.incrementAndGet();
        JsonObject user = new JsonObject();
        user.addProperty("UserId", id);
        user.addProperty("Name", name);
        user.addProperty("Email", name + "@example.com");
        server.users.put(id, user);
        server.sessions.put("session-" + id, id);
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, String.valueOf(id));
        credentials.putString(Preferences.SESSION_TOKEN, "session-" + id);
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        return id;
    }

    /**
     * Forgets the stored session, as a sign-out does, so later tests start as a new user; first lets
     * a config request still under way finish (the client would otherwise hold it as running).
     */
    public static void signOut() throws InterruptedException {
        await(() -> !com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.util.config.ConfigGetRequest.class));
        Preferences.clearCredentials();
        Application.getStorage().clearAllData();
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /** The launcher and splash as Android starts them (a link in the intent's data, or none). */
    public static Intent launch(String link) throws Exception {
        if (link == null) return StartTest.launch();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        while (shadowOf(entry).getNextStartedActivity() != null) {
            // the splash it opened is started again by StartTest.launch()
        }
        return StartTest.launch();
    }

    /** Starts the intent's activity as Android would. */
    public static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
