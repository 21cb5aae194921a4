package com.renvifen.core.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** The settings screen from its route: account fields, avatar, sounds and the debug entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final GameServer server = new GameServer();
    private long userId;
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
        userId = Social.signIn(server, "ann");
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        Social.await(() -> false);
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
        name.getOnPreferenceChangeListener().onPreferenceChange(name, "annabel");
        assertTrue(Social.await(() -> server.requests.contains("PUT /v2/users/" + userId + "/")));
        server.requests.clear();
        Preference email = fragment.findPreference("Email");
        email.getOnPreferenceChangeListener().onPreferenceChange(email, "not-an-email");
        Social.await(() -> false);
        assertFalse(server.requests.toString(), server.requests.contains("PUT /v2/users/" + userId + "/"));
    }

    @Test
    public void pickedPictureIsUploaded() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/internal/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        fragment.findPreference("picture").performClick(fragment.getPreferenceScreen());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Social.await(() -> standin.server.SocialEndpoints.pictures.containsKey(userId)));
    }

    @Test
    public void soundSwitchIsStoredAndProductionHasNoDebugEntries() throws Exception {
        fragment.findPreference("soundsPref").performClick(fragment.getPreferenceScreen());
        assertFalse(SettingsController.areGameplaySoundsEnabled());
        // A production build (MODE "prod") drops the debug entries: test mode, promo runner, ad config, harness.
        assertEquals(null, fragment.findPreference("testPromo"));
        assertEquals(null, fragment.findPreference("toggleBridgeHarness"));
    }

    @Test
    public void blockAndUnblockAUser() throws Exception {
        long bob = Social.signIn(server, "bob");
        Social.signIn(server, "ann");
        BlockedUserActivity screen = Robolectric.buildActivity(BlockedUserActivity.class, new Intents.Builder("blockedUsers.VIEW").toIntent()).setup().get();
        android.widget.EditText name = (android.widget.EditText) screen.findViewById(com.renvifen.core.R.id.userSearchBox);
        name.setText("bob");
        screen.findViewById(com.renvifen.core.R.id.searchButton).performClick();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(com.renvifen.core.R.id.blockedList);
        assertTrue(Social.await(() -> list.getAdapter().getItem(0) != null));
        assertEquals(bob, ((com.renvifen.core.modules.settings.api.BlockListItem) list.getAdapter().getItem(0)).getId());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(Social.await(() -> list.getAdapter().getItem(0) == null));
    }
    @Test
    public void downloadedContentIsDeleted() throws Exception {
        java.io.File course = new java.io.File(com.cydero.utils.network.ContentDownloader.getDestinationFolder(activity), "course1/hole1.bundle");
        course.getParentFile().mkdirs();
        java.nio.file.Files.write(course.toPath(), new byte[2048]);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        settings.findPreference("deleteDownloadedAssets").performClick(settings.getPreferenceScreen());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(course.exists());
        assertEquals(0, com.cydero.utils.network.ContentDownloader.getDownloadedAssetsSize(activity));
        assertEquals("Downloaded content deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
