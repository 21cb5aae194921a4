package com.renvifen.core.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.invite.InviteTest;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** The login flow from the home screen (HomeActivity.handleLogin), against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server);
        // One flow at a time and the device's accounts are kept in statics; each test is a fresh start.
        setStatic(LoginFlow.class, "isLoginFlowRunning", false);
        setStatic(IdentityController.class, "sInstance", null);
        Preferences.clearCredentials();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A login listener for calls whose result the test reads from Preferences. */
    public static UserController.LoginListener ignore() {
        return new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { }
            @Override public void onCancel() { }
            @Override public void onFailure(int code, String message) { }
        };
    }

    static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The latest dialog showing that is not the spinner, or null. */
    static Dialog shownDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof android.app.ProgressDialog)) return shown.get(i);
        }
        return null;
    }

    /** Waits for a new dialog (other than the one given) to show and returns it. */
    static Dialog nextDialog(Dialog previous) throws InterruptedException {
        waitFor("a dialog", () -> shownDialog() != null && shownDialog() != previous);
        return shownDialog();
    }

    static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the dialog's text field and presses its positive button. */
    static void answer(Dialog dialog, String text) {
        field(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup().get();
    }

    /** Skips the Facebook pre-prompt (no Facebook app: the skip button). */
    static Dialog skipFacebook(Dialog previous) throws InterruptedException {
        Dialog preauth = nextDialog(previous);
        preauth.findViewById(R.id.button_facebook_skip).performClick();
        return preauth;
    }

    static void assertGoesHome(Activity activity) throws InterruptedException {
        waitFor("the game list opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** No account on the device; the user declines Facebook and email, plays as a guest and picks a name. */
    @Test
    public void guestPicksAUsername() throws Exception {
        HomeActivity home = openHome();
        Dialog dialog = skipFacebook(null);
        Dialog emailPrompt = nextDialog(dialog);
        press(emailPrompt, DialogInterface.BUTTON_NEGATIVE);
        Dialog namePrompt = nextDialog(emailPrompt);
        assertEquals(home.getString(R.string.prompt_username), message(namePrompt));
        answer(namePrompt, "Putter");
        assertGoesHome(home);

        long id = Preferences.getInstance().getUserId();
        assertTrue(Preferences.haveCredentials());
        assertTrue(server.users.get(id).get("IsGuest").getAsBoolean());
        assertEquals("Putter", server.users.get(id).get("Name").getAsString());
        assertEquals("Putter", Preferences.getInstance().getName());

        // The invite step, with no contacts, gave up at once: once its 4 s failsafe has passed, the
        // flow has not completed a second time.
        long failsafePassed = System.currentTimeMillis() + 5000;
        waitFor("the failsafe's time passes", () -> System.currentTimeMillis() > failsafePassed);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** With phone contacts: the invite step shows them all selected, and Next invites them. */
    @Test
    public void guestInvitesTheirContactsAllSelected() throws Exception {
        Robolectric.setupContentProvider(InviteTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        HomeActivity home = openHome();
        Dialog emailPrompt = nextDialog(skipFacebook(null));
        press(emailPrompt, DialogInterface.BUTTON_NEGATIVE);
        Dialog namePrompt = nextDialog(emailPrompt);
        answer(namePrompt, "Putter");

        View invite = nextDialog(namePrompt).getWindow().getDecorView();
        ArrayList<View> views = new ArrayList<>();
        invite.findViewsWithText(views, "Friend 1", View.FIND_VIEWS_WITH_TEXT);
        View contacts = views.get(0);
        while (!(contacts instanceof ListView)) contacts = (View) contacts.getParent();
        assertEquals(5, ((ListView) contacts).getCheckedItemCount());
        views.clear();
        invite.findViewsWithText(views, home.getString(R.string.invite_next), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        assertGoesHome(home);
        waitFor("the invitations sent", () -> server.requests.contains("POST /v3/invites/MINIGOLF/batch"));
    }

    /** The device's account lost its stored session; autologin offers it by name and signs in. */
    @Test
    public void autologinSignsInTheDevicesAccount() throws Exception {
        UserController.createUser("al@example.com", "secret", "Al", ignore());
        waitFor("signed up", Preferences::haveCredentials);
        long id = Preferences.getInstance().getUserId();
        Preferences.clearCredentials();

        HomeActivity home = openHome();
        Dialog prompt = nextDialog(null);
        assertEquals(home.getString(R.string.autologin_confirm_x_name, "Al"), message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertGoesHome(home);
        assertEquals(id, Preferences.getInstance().getUserId());
        assertEquals(Long.valueOf(id), server.sessions.get(Preferences.getInstance().getSessionToken()));
        assertTrue(server.requests.contains("POST /v3/autologins/MINIGOLF"));
    }

    /** Sign up with a typed email (a malformed one is refused) and name; later log in with it (a wrong password is refused, the reset page offered). */
    @Test
    public void signUpThenLogInByEmail() throws Exception {
        HomeActivity home = openHome();
        Dialog emailPrompt = nextDialog(skipFacebook(null));
        answer(emailPrompt, "ann-at-example");
        Dialog again = nextDialog(emailPrompt);
        assertEquals(home.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        answer(again, "ann@example.com");
        Dialog namePrompt = nextDialog(again);
        answer(namePrompt, "Ann");
        assertGoesHome(home);
        long id = Preferences.getInstance().getUserId();
        assertEquals("Ann", server.users.get(id).get("Name").getAsString());
        assertEquals("ann@example.com", server.users.get(id).get("Email").getAsString());

        // Ann sets a password, then signs out; logging in again with her email asks for it.
        UserController.updateUser(passwordUpdate(id, "par-three"), new UserController.UpdateListener() {
            @Override public void onSuccess() { }
            @Override public void onError(int code, String message) { }
        });
        waitFor("password set", () -> java.util.List.copyOf(server.requests).stream().filter(r -> r.equals("PUT /v2/users/" + id + "/")).count() == 2);
        Preferences.clearCredentials();
        setStatic(LoginFlow.class, "isLoginFlowRunning", false);
        setStatic(LoginFlow.class, "analyticsHasLoggedRegistrationMatch", false);
        home = openHome();
        Dialog autologin = nextDialog(namePrompt);
        press(autologin, DialogInterface.BUTTON_NEGATIVE);
        Dialog dialog = nextDialog(skipFacebook(autologin));
        answer(dialog, "ann@example.com");
        Dialog password = nextDialog(dialog);
        answer(password, "bogey");
        Dialog retry = nextDialog(password);
        assertEquals("Wrong password for ann@example.com", ShadowToast.getTextOfLatestToast());
        // "Retrieve password" opens the reset page over https; closing it asks for the password again.
        press(retry, DialogInterface.BUTTON_NEUTRAL);
        android.support.v4.app.FragmentManager fragments = home.getSupportFragmentManager();
        waitFor("the reset page", () -> fragments.findFragmentByTag("forgot_password") != null);
        WebViewDialog forgot = (WebViewDialog) fragments.findFragmentByTag("forgot_password");
        assertEquals("https://www.gamestudio.example/forgotpassword?email=ann%40example.com",
                shadowOf((WebView) forgot.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        forgot.dismiss();
        retry = nextDialog(retry);
        answer(retry, "par-three");
        assertGoesHome(home);
        assertEquals(id, Preferences.getInstance().getUserId());
        assertEquals("Ann", Preferences.getInstance().getName());
    }

    /** An email sign-up that can't reach the server gives up on email: the flow goes on, as after "Maybe later", instead of hanging. */
    @Test
    public void emailSignUpOfflineDoesNotHang() throws Exception {
        HomeActivity home = openHome();
        Dialog emailPrompt = nextDialog(skipFacebook(null));
        server.stop();
        answer(emailPrompt, "dee@example.com");
        assertGoesHome(home);
        assertFalse(Preferences.haveCredentials());
    }

    /** A player who signed up on another device logs in here; the new-user flow is skipped from then on. */
    @Test
    public void returningPlayersLoginSkipsTheNewUserFlow() throws Exception {
        com.renvifen.core.Social.signUp(server, "{Name: 'Cy', Email: 'cy@example.com'}");
        HomeActivity home = openHome();
        Dialog emailPrompt = nextDialog(skipFacebook(null));
        answer(emailPrompt, "cy@example.com");
        Dialog password = nextDialog(emailPrompt);
        answer(password, "secret");
        assertGoesHome(home);
        assertEquals("Cy", Preferences.getInstance().getName());
        com.renvifen.core.modules.flow.FlowManager.init(R.string.nuf_flow_class_name); // as the application's next start does
        assertFalse(com.renvifen.core.modules.flow.FlowManager.isFlowRunning());
    }

    private static com.renvifen.jarcore.login.datasource.UserUpdateRequest passwordUpdate(long id, String password) {
        com.renvifen.jarcore.login.datasource.UserUpdateRequest request = new com.renvifen.jarcore.login.datasource.UserUpdateRequest(id);
        request.setPassword(password);
        return request;
    }

    /** Screens report an app open once per session; when the account signed in elsewhere, the open clears the credentials. */
    @Test
    public void opensAreReportedAndAnExpiredSessionIsCleared() throws Exception {
        UserController.createUser("bo@example.com", "secret", "Bo", ignore());
        waitFor("signed up", Preferences::haveCredentials);
        org.robolectric.android.controller.ActivityController<HomeActivity> home =
                Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup();
        java.util.function.LongSupplier opens = () -> java.util.List.copyOf(server.requests).stream().filter("POST /v2/open/"::equals).count();
        waitFor("an open", () -> opens.getAsLong() == 1);
        home.pause().resume();
        waitFor("no second open", () -> true);
        assertEquals(1, opens.getAsLong());

        // Bo signs in on another device, which replaces this session.
        java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create("http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/v2/sessions/"))
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"Email\":\"bo@example.com\",\"Password\":\"secret\"}")).build(),
                java.net.http.HttpResponse.BodyHandlers.discarding());
        home.pause();
        com.renvifen.core.util.LimitedEvent.setDebugNow(new java.util.Date(System.currentTimeMillis() + Duration.ofMinutes(61).toMillis()));
        try {
            home.resume();
            waitFor("credentials cleared", () -> !Preferences.haveCredentials());
        } finally {
            com.renvifen.core.util.LimitedEvent.clearDebugNow();
        }
        assertEquals(2, opens.getAsLong());
    }
}
