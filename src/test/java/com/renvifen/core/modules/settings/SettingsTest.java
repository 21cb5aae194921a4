/*
 * Exercises the settings screen under Robolectric against an in-process server with "ann" signed
 * in. setUp starts the server, signs in, opens SettingsActivity by its settings.VIEW route and
 * keeps the PreferenceFragment that fills the content view. Tests drive preferences through their
 * change listeners or clicks, then check the server's recorded requests, stored users and
 * pictures, toasts and dialogs. The guest tests sign out, create a guest and go through the
 * Connect flow, using nextDialog to pick the newest showing dialog that is not a spinner. The
 * test-build case sets Config.MODE to test and opens a game so debug entries can reach Unity,
 * resetting that state in finally.
 */
package com.renvifen.core.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.UnityBridgeTest;
import com.renvifen.core.modules.login.GoogleAuthActivity;
import com.renvifen.core.modules.login.LoginFlowTest;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.renvifen.core.Intents;
import com.renvifen.core.Social;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.server.GameServer;

/** The settings screen from its route: account fields, connecting Facebook or Google, avatar, sounds and the debug entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new server for each test; tearDown signs out before stopping it.
     */
    private final GameServer server = new GameServer();
    /**
     * Id that Social.signIn returned for ann; request paths and server lookups are checked against
     * it.
     */
    private long userId;
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another test run holds the port
        userId = Social.signIn(server, "ann");
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        // A condition that never holds lets the screen's asynchronous loads run for the whole wait
        // before the fragment is read.
        Social.await(() -> false);
        // SettingsActivity places its PreferenceFragment in android.R.id.content; every test reads
        // preferences from it.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    @Test
    public void nameChangeIsSentAndMalformedEmailIsRefused() throws Exception {
        Preference name = fragment.findPreference("Name");
        // Calling the change listener directly sends the new value just as an edit would, without
        // opening the edit dialog.
        name.getOnPreferenceChangeListener().onPreferenceChange(name, "annabel");
        assertTrue(Social.await(() -> server.requests.contains("PUT /v2/users/" + userId + "/")));
        // Cleared so the assertion below only sees requests caused by the email change.
        server.requests.clear();
        Preference email = fragment.findPreference("Email");
        email.getOnPreferenceChangeListener().onPreferenceChange(email, "not-an-email");
        // Waits out any request the email change might send; the assertion below expects none.
        Social.await(() -> false);
        assertFalse(server.requests.toString(), server.requests.contains("PUT /v2/users/" + userId + "/"));
    }

    /** The picked picture is uploaded, and the picture the user's URL then gives is that image. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsUploaded() throws Exception {
        // An 8x8 ARGB bitmap compressed to PNG at quality 100 gives real image bytes, which the
        // NATIVE graphics mode on this test makes possible.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/internal/images/media/1");
        // The resolver serves the PNG bytes for the picked URI, with a new stream on each open.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The picture row shows its title before any picture exists.
        android.widget.TextView title = fragment.findPreference("picture").getView(null, null).findViewById(android.R.id.title);
        assertEquals("Picture", title.getText().toString());
        // The click should start an activity for result, whose intent is read next.
        fragment.findPreference("picture").performClick(fragment.getPreferenceScreen());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as the gallery would, with RESULT_OK and the picked URI as data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The server keeps uploaded pictures by user id, so the upload is done once this key
        // appears.
        assertTrue(Social.await(() -> standin.server.SocialEndpoints.pictures.containsKey(userId)));
        // The user is fetched again after the upload; the avatar is loaded from its picture URL.
        assertTrue(Social.await(() -> com.renvifen.core.util.Preferences.getInstance().getMediumUrl() != null));
        // The bytes come back from the server through the medium URL; decoding them to a non-null
        // bitmap shows an image was stored.
        byte[] shown = new java.net.URL(com.renvifen.core.util.Preferences.getInstance().getMediumUrl()).openStream().readAllBytes();
        Bitmap avatar = android.graphics.BitmapFactory.decodeByteArray(shown, 0, shown.length);
        assertNotNull(avatar);
    }

    @Test
    public void soundSwitchIsStoredAndProductionHasNoDebugEntries() throws Exception {
        // One click on the sounds checkbox leaves gameplay sounds off, so they were on when the
        // screen opened.
        fragment.findPreference("soundsPref").performClick(fragment.getPreferenceScreen());
        assertFalse(SettingsController.areGameplaySoundsEnabled());
        // A production build (MODE "prod") drops the debug entries: test mode, promo runner, ad config, harness.
        assertEquals(null, fragment.findPreference("testPromo"));
        assertEquals(null, fragment.findPreference("toggleBridgeHarness"));
    }

    @Test
    public void blockAndUnblockAUser() throws Exception {
        // Signing in as bob gives his id, then ann signs in again so the blocked-users screen runs
        // as her.
        long bob = Social.signIn(server, "bob");
        Social.signIn(server, "ann");
        BlockedUserActivity screen = Robolectric.buildActivity(BlockedUserActivity.class, new Intents.Builder("blockedUsers.VIEW").toIntent()).setup().get();
        android.widget.EditText name = (android.widget.EditText) screen.findViewById(com.renvifen.core.R.id.userSearchBox);
        name.setText("bob");
        screen.findViewById(com.renvifen.core.R.id.searchButton).performClick();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(com.renvifen.core.R.id.blockedList);
        // The first row holds a user once the search for bob returns.
        assertTrue(Social.await(() -> list.getAdapter().getItem(0) != null));
        assertEquals(bob, ((com.renvifen.core.modules.settings.api.BlockListItem) list.getAdapter().getItem(0)).getId());
        // A long press on bob's row; the test then waits for the adapter's first item to become
        // null, which it shows for an empty list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(Social.await(() -> list.getAdapter().getItem(0) == null));
        // The empty list's one row says so.
        java.util.ArrayList<android.view.View> said = new java.util.ArrayList<>();
        // Even with no users, position 0 builds a row, and exactly one view in it carries the
        // empty-list message.
        list.getAdapter().getView(0, null, list).findViewsWithText(said, "You have not blocked anyone.", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }
    @Test
    public void downloadedContentIsDeleted() throws Exception {
        // A 2048-byte file in a subfolder of the downloader's folder, so deleting has to reach
        // files below the top level.
        java.io.File course = new java.io.File(com.cydero.utils.network.ContentDownloader.getDestinationFolder(activity), "course1/hole1.bundle");
        course.getParentFile().mkdirs();
        java.nio.file.Files.write(course.toPath(), new byte[2048]);
        // A new settings screen is built after the file is written.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        settings.findPreference("deleteDownloadedAssets").performClick(settings.getPreferenceScreen());
        // Confirms the deletion dialog with its positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm posted, before the file, the size and
        // the toast are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(course.exists());
        assertEquals(0, com.cydero.utils.network.ContentDownloader.getDownloadedAssetsSize(activity));
        assertEquals("Downloaded content deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog showing other than the spinner, once one shows. */
    private static Dialog nextDialog() throws Exception {
        // Of the dialogs shown so far, keeps the last one still showing that is not a
        // ProgressDialog.
        java.util.function.Supplier<Dialog> shown = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && !(d instanceof ProgressDialog)).reduce((a, b) -> b).orElse(null);
        assertTrue(Social.await(() -> shown.get() != null));
        // Read again after the wait, so a dialog that showed during it is the one returned.
        return shown.get();
    }

    /** A guest made by the program opens settings, taps Connect and declines to continue as the device's account. */
    private SettingsActivity connectAsGuest() throws Exception {
        Social.signOut();
        // createUser makes the guest; haveCredentials turns true once its credentials are stored.
        UserController.createUser(LoginFlowTest.ignore());
        assertTrue(Social.await(Preferences::haveCredentials));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        settings.findPreference("Connect").performClick(settings.getPreferenceScreen());
        ((AlertDialog) nextDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return screen;
    }

    @Test
    public void guestConnectsFacebookAndSettingsReopenForTheAccount() throws Exception {
        SettingsActivity screen = connectAsGuest();
        // Taps the Facebook button in the connect dialog that the declined prompt leads to.
        nextDialog().findViewById(R.id.button_facebook_login).performClick();
        // signed in by the Facebook token (a new account for it); the offered name is kept
        ((AlertDialog) nextDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Connecting the account makes settings start a new activity; the test waits until one is
        // queued.
        assertTrue(Social.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        long id = Preferences.getInstance().getUserId();
        // The account now signed in has LoginManager.TEST_USER_ID stored as its Facebook id on the
        // server.
        assertEquals(com.facebook.login.LoginManager.TEST_USER_ID, server.users.get(id).get("FacebookUid").getAsString());
        SettingsActivity again = (SettingsActivity) Social.start(shadowOf(screen).getNextStartedActivity());
        PreferenceFragment settings = (PreferenceFragment) again.getFragmentManager().findFragmentById(android.R.id.content);
        // The reopened screen's Name summary must come to match the server's name for the account,
        // the name that was kept.
        assertTrue(Social.await(() -> server.users.get(id).get("Name").getAsString().equals(String.valueOf(settings.findPreference("Name").getSummary()))));
        // A connected account's settings have no Connect entry.
        assertEquals(null, settings.findPreference("Connect"));
    }

    @Test
    public void guestConnectsTheDevicesGoogleAccount() throws Exception {
        // gil is signed in to exist on the server; connectAsGuest then signs out and makes a
        // guest.
        Social.signIn(server, "gil");
        // Adds a com.google account for gil to the device, which the Google step finds.
        shadowOf(android.accounts.AccountManager.get(activity)).addAccount(new android.accounts.Account("gil@example.com", "com.google"));
        SettingsActivity screen = connectAsGuest();
        // The guest's id, read before the Google step, is the user the token must be stored on.
        long guest = Preferences.getInstance().getUserId();
        nextDialog().findViewById(R.id.button_facebook_skip).performClick();
        // gil@example.com has an account: the Google step asks Google for a token, and settings add it to the user
        assertTrue(Social.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // Runs GoogleAuthActivity with the intent settings started for the Google step.
        Robolectric.buildActivity(GoogleAuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertTrue(Social.await(() -> "Connected to Google!".equals(ShadowToast.getTextOfLatestToast())));
        String token = server.users.get(guest).get("GoogleAccessToken").getAsString();
        // accountOf maps the stored token back to its account, showing the device account's token
        // was saved.
        assertEquals("gil@example.com", com.google.android.gms.auth.GoogleAuthUtil.accountOf(token));
    }

    @Test
    public void debugEntriesOfATestBuild() throws Exception {
        ReflectionHelpers.setStaticField(Config.class, "MODE", "test"); // R.string.MODE of a test build
        // Opens the game activity with a daily bonus extra; the harness entry below is checked by
        // the command reaching Unity.
        ActivityController<GameActivity> game =
                UnityBridgeTest.openGame(new Intents.Builder("game.VIEW").add("dailyBonus.VIEW", Boolean.TRUE).toIntent());
        try {
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
            PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
            settings.findPreference("toggleBridgeHarness").performClick(settings.getPreferenceScreen());
            UnityBridgeTest.awaitToUnity(1014); // COMMAND_UNITY_SHOW_HARNESS

            settings.findPreference("adConfig").performClick(settings.getPreferenceScreen());
            Activity adConfig = Social.start(shadowOf(screen).getNextStartedActivity());
            // In a test build the ad config screen names this config file.
            assertEquals("goog-free-test.ad.config.json", ((android.widget.TextView) adConfig.findViewById(R.id.currentConfig)).getText().toString());

            // Registers promo 6 on the server, with one alert step of two buttons that both answer
            // the ok response.
            Social.operator(server, "promos", com.google.gson.JsonParser.parseString("{PromoId: 6, MessageId: 'm6', DisplayPoint: 10,"
                    + " Steps: [{Name: 'hi', DisplayType: 1, Alert: {Title: 'Test', Message: 'A test promo', Buttons: [{Text: 'No', ResponseKey: 'ok'}, {Text: 'OK', ResponseKey: 'ok'}]}}],"
                    + " Responses: [{ActionType: 0, ResponseKey: 'ok'}]}"));
            settings.findPreference("testPromo").performClick(settings.getPreferenceScreen());
            Activity runner = Social.start(shadowOf(screen).getNextStartedActivity());
            ((android.widget.EditText) runner.findViewById(R.id.promoNumber)).setText("6");
            // The runner shows the promo whose number was typed; its alert message is checked.
            runner.findViewById(R.id.showPromo).performClick();
            assertEquals("A test promo", shadowOf((AlertDialog) nextDialog()).getMessage().toString());

            // Test mode off: stored data is wiped and the process ends, so the app starts again in the new mode.
            Preference testMode = settings.findPreference("testMode");
            // Turning test mode off through the change listener, as unchecking it would.
            testMode.getOnPreferenceChangeListener().onPreferenceChange(testMode, false);
            assertFalse(Preferences.getBoolean("testMode"));
            // ShadowProcess records the kill instead of ending the test process.
            assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // In finally, so the game is torn down and the process reset even when an assertion
            // fails.
            game.pause().stop().destroy();
            UnityBridgeTest.resetProcess();
        }
    }
}
