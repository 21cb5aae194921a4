/*
 * Checks the answers the Unity side receives from LoginService and AddressBookService, each run
 * against a GameServer started in setUp. UnityPlayer keeps every message it sends as a string
 * array in the static sentMessages list, with the method at index 1 and the payload at index 2.
 * setUp clears that list so a test sees only its own messages. sentTo and messageTo search the
 * list by method name, and LoginFlowTest.waitFor polls until an answer arrives.
 */
package com.cydero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.renvifen.core.modules.login.LoginFlowTest;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** The calls the Unity side makes into the native login and address book. */
@RunWith(RobolectricTestRunner.class)
public class UnityServicesTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server);
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BooleanSupplier sentTo(String method) {
        // True as soon as any recorded message was sent to this method, whatever its payload.
        return () -> UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals(method));
    }

    private static String messageTo(String method) {
        // Returns the payload of the first message to this method. get() throws
        // NoSuchElementException when there is none, so it is called only after waiting on sentTo.
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method)).findFirst().get()[2];
    }

    /** A signed-up user; Unity asks to log in and gets "token,userId,facebookToken". */
    @Test
    public void loginAnswersUnityWithTheSession() throws Exception {
        UserController.createUser("una@example.com", "secret", "Una", LoginFlowTest.ignore());
        // Signing up finishes asynchronously, so the test waits until credentials are stored
        // before asking to log in.
        LoginFlowTest.waitFor("signed up", Preferences::haveCredentials);
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(unityActivity);

        LoginService.getInstance().login("OnLogin");
        LoginFlowTest.waitFor("Unity answered", sentTo("OnLogin"));
        Preferences prefs = Preferences.getInstance();
        // Only the token and user id prefix is checked, because the Facebook token part is not
        // known here. The message doubles as the failure text.
        assertTrue(messageTo("OnLogin"), messageTo("OnLogin").startsWith(prefs.getSessionToken() + "," + prefs.getUserId() + ","));
        // The server's session map must link this token to the user id, stored as a Long.
        assertEquals(Long.valueOf(prefs.getUserId()), server.sessions.get(prefs.getSessionToken()));
    }

    /** Unity asks for the address book and gets the device's contacts as JSON. */
    @Test
    public void getContactsAnswersWithTheDevicesContacts() throws Exception {
        // Granted first so the service is allowed to query contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // The rows are built for whatever projection the service asks for. Each row has
                // five values placed by position, so MatrixCursor.addRow throws
                // IllegalArgumentException unless the projection has exactly five columns.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{"Ada Putt", "+15550100", 1L, 2, null});
                cursor.addRow(new Object[]{"Bo Birdie", "+15550101", 2L, 2, null});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });

        AddressBookService.getInstance().getContacts("OnContacts");
        LoginFlowTest.waitFor("Unity answered", sentTo("OnContacts"));
        String json = messageTo("OnContacts");
        // The JSON is the failure message, so a mismatch shows what Unity received.
        assertTrue(json, json.contains("Ada Putt") && json.contains("+15550100") && json.contains("Bo Birdie"));
    }
}
