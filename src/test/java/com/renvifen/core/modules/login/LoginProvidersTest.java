package com.renvifen.core.modules.login;

import static com.renvifen.core.modules.login.LoginFlowTest.answer;
import static com.renvifen.core.modules.login.LoginFlowTest.assertGoesHome;
import static com.renvifen.core.modules.login.LoginFlowTest.ignore;
import static com.renvifen.core.modules.login.LoginFlowTest.message;
import static com.renvifen.core.modules.login.LoginFlowTest.nextDialog;
import static com.renvifen.core.modules.login.LoginFlowTest.openHome;
import static com.renvifen.core.modules.login.LoginFlowTest.press;
import static com.renvifen.core.modules.login.LoginFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GameServer;

/** Signing in with Facebook or a Google account. */
@RunWith(RobolectricTestRunner.class)
public class LoginProvidersTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server);
        LoginFlowTest.setStatic(LoginFlow.class, "isLoginFlowRunning", false);
        LoginFlowTest.setStatic(IdentityController.class, "sInstance", null);
    }

    /**
     * Unlike LoginFlowTest's setUp, setUp here does not clear the stored credentials; each test
     * ends by signing out instead.
     */
    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    /** The Facebook step signs up the test user by its token; later a guest connecting that Facebook user is offered the switch. */
    @Test
    public void facebookSignUpThenGuestIsOfferedTheSwitch() throws Exception {
        HomeActivity home = openHome();
        // With no account on the device, the first dialog is the Facebook pre-prompt.
        Dialog preauth = nextDialog(null);
        // The login button, not skip, as in LoginFlowTest.skipFacebook.
        preauth.findViewById(R.id.button_facebook_login).performClick();
        Dialog namePrompt = nextDialog(preauth);
        // The Facebook SDK's current token must be the one the app stored.
        String token = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(token, Preferences.getInstance().getFBAT());
        // no account for the token yet (POST /v2/sessions/ refused), so one is made with it
        assertTrue(server.requests.indexOf("POST /v2/sessions/") < server.requests.indexOf("POST /v2/users/"));
        // The account already exists before the name is given, so its id can be read here and
        // compared after the switch.
        long id = Preferences.getInstance().getUserId();
        assertEquals(LoginManager.TEST_USER_ID, server.users.get(id).get("FacebookUid").getAsString());
        answer(namePrompt, "Fay");
        assertGoesHome(home);

        // On a new install Fay plays as a guest, then connects Facebook through a link.
        Social.signOut();
        // A listener-only createUser makes a guest, giving a second account that holds the
        // credentials.
        UserController.createUser(ignore());
        waitFor("a guest", Preferences::haveCredentials);
        // The deep link opens HomeActivity with the facebookConnect action, which finds Fay's
        // account for the same Facebook user.
        HomeActivity again = (HomeActivity) Social.start(Social.launch("minigolf://settings?action=facebookConnect"));
        // Passing the old name prompt keeps it from being taken as the new dialog.
        Dialog prompt = nextDialog(namePrompt);
        assertEquals(again.getString(R.string.would_you_like_to_switch_to_your_existing_account__str___all_current_games_will_disappear_, "Fay"), message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // Accepting the switch replaces the guest's id with Fay's id from earlier.
        waitFor("switched to Fay", () -> Preferences.getInstance().getUserId() == id);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), Preferences.getInstance().getFBAT());
    }

    /** Two of the device's Google accounts have accounts; the picker's choice signs in with a Google token. */
    @Test
    public void googleAccountPickedSignsIn() throws Exception {
        signUp("gil@example.com");
        signUp("gia@example.com");
        // The server's id counter right after the second sign-up, taken as the id of the account
        // made last.
        long gia = server.ids.get();
        // Both device accounts use the Google type, so the app treats them as Google accounts.
        org.robolectric.shadows.ShadowAccountManager accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
        accounts.addAccount(new Account("gil@example.com", "com.google"));
        accounts.addAccount(new Account("gia@example.com", "com.google"));

        HomeActivity home = openHome();
        Dialog picker = nextDialog(LoginFlowTest.skipFacebook(null));
        // The device's accounts are sent to identify before the picker shows, and the picker lists
        // what comes back.
        assertTrue(server.requests.contains("POST /v3/users/MINIGOLF/identify"));
        ListView list = picker.findViewById(R.id.account_list);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not assumed: if row 0 is gil's, row is 1.
        int row = "gia@example.com".equals(((IdentityPostResponse.Identity) list.getAdapter().getItem(0)).getEmail()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // Taking the auth intent off the queue matters: assertGoesHome then reads the next started
        // activity, which must be HomeActivity.
        Intent auth = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleAuthActivity.class.getName(), auth.getComponent().getClassName());
        // Running GoogleAuthActivity with that intent stands in for the real Google sign-in.
        Robolectric.buildActivity(GoogleAuthActivity.class, auth).setup();
        assertGoesHome(home);
        assertEquals(gia, Preferences.getInstance().getUserId());
        assertEquals(Long.valueOf(gia), server.sessions.get(Preferences.getInstance().getSessionToken()));
    }

    /** After an email sign-up the invite dialog lists the phone's contacts; "Next" sends the selected ones. */
    @Test
    public void signUpInvitesPhoneContacts() throws Exception {
        Robolectric.setupContentProvider(com.renvifen.core.modules.invite.InviteTest.Contacts.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        HomeActivity home = openHome();
        Dialog emailPrompt = nextDialog(LoginFlowTest.skipFacebook(null));
        answer(emailPrompt, "ivy@example.com");
        Dialog namePrompt = nextDialog(emailPrompt);
        answer(namePrompt, "Ivy");
        Dialog invite = nextDialog(namePrompt);
        // All contacts start selected: only "Deselect all" shows; the buttons swap, and the rows show their check.
        android.view.View selectAll = invite.findViewById(R.id.btn_select_all), deselectAll = invite.findViewById(R.id.btn_deselect_all);
        // Visibility is checked both ways after each click, so a swap that leaves both buttons
        // showing fails.
        assertTrue(deselectAll.isShown() && !selectAll.isShown());
        deselectAll.performClick();
        assertTrue(selectAll.isShown() && !deselectAll.isShown());
        selectAll.performClick();
        assertTrue(deselectAll.isShown() && !selectAll.isShown());
        // The rows draw their check only after the looper runs, so this waits rather than
        // asserting at once.
        waitFor("rows checked", () -> checkShown(invite.getWindow().getDecorView()));
        java.util.ArrayList<android.view.View> next = new java.util.ArrayList<>();
        invite.getWindow().getDecorView().findViewsWithText(next, home.getString(R.string.invite_next), android.view.View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        assertGoesHome(home);
        waitFor("the invites sent", () -> server.requests.contains("POST /v3/invites/MINIGOLF/batch"));
    }

    /** An account made on another device. */
    private static void signUp(String email) throws Exception {
        // Made straight over HTTP, outside the app, so this device's Preferences stay empty; the
        // response is discarded.
        java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create("http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/v2/users/"))
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"Email\":\"" + email + "\",\"Password\":\"pw\"}")).build(),
                java.net.http.HttpResponse.BodyHandlers.discarding());
    }

    /** Whether a contact row shows its check mark. */
    private static boolean checkShown(android.view.View view) {
        // A check mark counts only when shown and holding a drawable; an empty ImageView does not.
        if (view.getId() == R.id.selected_checkmark) return view.isShown() && ((android.widget.ImageView) view).getDrawable() != null;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // Depth-first, stopping at the first shown check; a tree with none gives false.
                if (checkShown(((android.view.ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
