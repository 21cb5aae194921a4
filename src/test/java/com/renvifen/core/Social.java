package com.renvifen.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Shared by the social tests: a signed-in user, the launcher with a link, and waiting. */
public final class Social {
    private Social() {
    }

    /** A user the server knows, with a session stored on the device as after a login. */
    public static long signIn(GameServer server, String name) throws Exception {
        return signInWith(server, "{\"Name\":\"" + name + "\"}");
    }

    /** The same, signed up with the body's fields (Name, FacebookUid...). */
    public static long signInWith(GameServer server, String body) throws Exception {
        JsonObject session = signUp(server, body);
        long id = session.get("UserId").getAsLong();
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, String.valueOf(id));
        credentials.putString(Preferences.SESSION_TOKEN, session.get("SessionToken").getAsString());
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        return id;
    }

    /**
     * A player signs up on their own device through the server's sign-up (POST /v2/users/, the body's
     * fields, with an email from the name and a password), or signs in when that email has an account;
     * returns the session answer (UserId, SessionToken...).
     */
    public static JsonObject signUp(GameServer server, String body) throws Exception {
        JsonObject user = JsonParser.parseString(body).getAsJsonObject();
        String name = user.get("Name").getAsString().toLowerCase(java.util.Locale.ROOT);
        if (!user.has("Email")) user.addProperty("Email", name.replace(' ', '.') + "@example.com");
        user.addProperty("Password", "secret");
        JsonObject answer = send(server, "POST", "/v2/users/", user.toString());
        if (!answer.get("IsSuccess").getAsBoolean()) answer = send(server, "POST", "/v2/sessions/", user.toString());
        return answer.getAsJsonObject("Data");
    }

    /** A request to the server as a device sends it; returns the whole answer {Data, Error, IsSuccess...}. */
    public static JsonObject send(GameServer server, String method, String path, String body) throws Exception {
        return send(server, method, path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject send(GameServer server, String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The server's operators turn its settings (GET /v3/config) to these values. */
    public static void settings(GameServer server, String... namesAndValues) throws Exception {
        JsonObject settings = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) settings.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        JsonObject body = new JsonObject();
        body.add("Settings", settings);
        send(server, "PUT", "/v3/config/MINIGOLF", body.toString());
    }

    /**
     * The server's operators put this into its catalog (PUT /operator/{collection}), e.g. ("promos", a
     * promo's JSON), ("tournaments", {id: tournament}) or ("content?path=/content/c.bin", the file's bytes).
     */
    public static void operator(GameServer server, String collection, Object body) throws Exception {
        JsonObject answer = send(server, "PUT", "/operator/" + collection,
                body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
        if (!answer.get("IsSuccess").getAsBoolean()) throw new AssertionError(answer);
    }

    /**
     * Forgets the stored session, as a sign-out does, so later tests start as a new user; first lets
     * a config request and a promo sync still under way finish (the client would otherwise hold the
     * request as running, and the promo controller its sync, which keeps a later splash up).
     */
    public static void signOut() throws InterruptedException {
        boolean[] synced = {false};
        synced[0] = !com.renvifen.core.modules.promo.PromoController.shouldBlockForSync(() -> synced[0] = true);
        await(() -> synced[0] && !com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.util.config.ConfigGetRequest.class));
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
