/*
 * Robolectric tests of the invite screens against a GameServer started for each test, with the
 * phone's address book supplied by the Contacts provider registered under the contacts authority.
 * The helpers build on one another: signInWithPhoneContacts sets the provider, permissions and
 * telephony before signing in, openInvite adds the screen and waits for its rows, and
 * composeInvite picks five and waits for the SMS compose fragment. facebookFriend seeds Facebook
 * friends on the server. Results are read from the static invitations, redeemed and
 * facebookRequests collections of SocialEndpoints, the server's request log, toasts and the coin
 * inventory, with Social.await polling each asynchronous result.
 */
package com.renvifen.core.modules.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.Social;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.renvifen.core.Application;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.GameEndpoints;
import standin.server.GameServer;
import standin.server.SocialEndpoints;

/** Invite phone contacts for a reward: the invitation is sent, the SMS composed with its code, and sending it claims the reward. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private final GameServer server = new GameServer();

    /** The phone's address book with five people. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it keeps no state.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns. Rows are added only when
            // five columns are asked for, filled in the order name, number, id, phone type and
            // null, with numbers 555-0101 to 555-0105; a query with any other column count gets an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            // phone numbers only; an e-mail look-up finds none
            for (int i = 1; i <= 5 && projection.length == 5; i++) cursor.addRow(new Object[]{"Friend " + i, "555-010" + i, i, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Calls other than query change nothing: no type, no inserted uri, zero rows deleted
            // or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another test run holds the port
    }

    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    /** Turns the invite-all row above the contacts (a server setting) on or off; the setting stays in memory for the next test. */
    private void inviteAllRow(boolean on) throws Exception {
        // Sets the value on the server, then forces the config to load again from it.
        Social.settings(server, "upload_address_book_enabled", Boolean.toString(on));
        ConfigManager.getInstance().load(true);
        // The default passed is the opposite of the wanted value, so a setting not yet loaded
        // cannot end the wait: for on=true an absent key reads false and polling goes on.
        assertTrue(Social.await(() -> Settings.getBoolean("upload_address_book_enabled", !on) == on));
    }

    /** Signs ann in on a phone that can send texts and holds the five phone contacts. */
    private void signInWithPhoneContacts() throws Exception {
        // Registers the five-contact provider so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Permissions and the telephony feature are set before sign-in and before any invite
        // screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.SEND_SMS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Social.signIn(server, "ann");
    }

    /** Opens the invite screen with the five phone contacts listed. */
    private IncentivizedInviteActivity openInvite() throws Exception {
        signInWithPhoneContacts();
        IncentivizedInviteActivity activity = Robolectric.buildActivity(IncentivizedInviteActivity.class,
                new Intents.Builder("incentivizedInvite.VIEW").toIntent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contactList);
        // At least five rows, since header rows may add more.
        assertTrue(Social.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5));
        return activity;
    }

    /** Picks five phone contacts on the invite screen and sends; returns the screen once the SMS is composed. */
    private IncentivizedInviteActivity composeInvite() throws Exception {
        IncentivizedInviteActivity activity = openInvite();
        ListView list = (ListView) activity.findViewById(R.id.contactList);
        // Positions start after the header views, so with one header the clicks go to positions 1
        // through 5; each position doubles as the row id.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + 5; i++) list.performItemClick(null, i, i);
        activity.findViewById(R.id.sendButton).performClick();
        // Sending is asynchronous; the fragment tagged sms_compose appears once the invitation
        // exists.
        assertTrue(Social.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sms_compose") != null));
        return activity;
    }

    @Test
    public void fivePhoneContactsInvitedWithACode() throws Exception {
        // With the invite-all row above the contacts, the tapped rows' contacts are sent.
        inviteAllRow(true);
        IncentivizedInviteActivity activity = composeInvite();
        // A picked contact's row shows its mark.
        assertTrue(find(((ListView) activity.findViewById(R.id.contactList)).getChildAt(1), CheckBox.class).isChecked());
        // One invitation, keyed by its code, holds all five invitees; 555-0105 is the fifth
        // contact's number.
        assertEquals(1, SocialEndpoints.invitations.size());
        String code = SocialEndpoints.invitations.keySet().iterator().next();
        assertEquals(5, SocialEndpoints.invitations.get(code).getAsJsonArray("Invitees").size());
        assertTrue(SocialEndpoints.invitations.get(code).toString().contains("555-0105"));
        assertTrue(SocialEndpoints.invitations.get(code).get("IsIncentivized").getAsBoolean());
        // Restores the setting, which stays in memory for the next test.
        inviteAllRow(false);
    }

    @Test
    public void invitingAllWithAFirstNameIsCreditedAtOnce() throws Exception {
        inviteAllRow(true);
        IncentivizedInviteActivity activity = openInvite();
        // The balance before inviting, to measure the credit against.
        int coins = InventoryManager.getInstance().getCommodity(CommodityKey.Coins).getQuantity();
        // The invite-all button, then send, with no row tapped one by one.
        activity.findViewById(R.id.inviteAllButton).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        // Not connected to Facebook: the first name is asked for.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // find returns the first EditText in the prompt's tree, which takes the typed name.
        find(prompt.getWindow().getDecorView(), EditText.class).setText("Ann");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Social.await(() -> "5 credited!".equals(ShadowToast.getTextOfLatestToast())));
        // The balance rises by exactly the five the toast reports.
        assertEquals(coins + 5, InventoryManager.getInstance().getCommodity(CommodityKey.Coins).getQuantity());
        JsonObject invitation = SocialEndpoints.invitations.values().iterator().next();
        assertEquals(5, invitation.getAsJsonArray("Invitees").size());
        // The typed first name travels as the invitation's Name.
        assertEquals("Ann", invitation.get("Name").getAsString());
        inviteAllRow(false);
    }

    @Test
    public void sentSmsRedeemsTheCodeForTheReward() throws Exception {
        // The phone's SMS service (Robolectric registers none): SmsManager asks it for the SMS subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            // Answers SmsManager's query for the preferred SMS subscription with 1.
            @Override public int getPreferredSmsSubscription() { return 1; }
            // The service registry needs an IBinder, so a plain Binder is handed back.
            @Override public IBinder asBinder() { return new Binder(); }
        });
        IncentivizedInviteActivity activity = composeInvite();
        // composeInvite made a single invitation, so the first key is its code.
        String code = SocialEndpoints.invitations.keySet().iterator().next();
        DialogFragment compose = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sms_compose");
        // Sending from the compose dialog goes through SmsManager as a multipart text, which the
        // shadow records.
        compose.getView().findViewById(R.id.composeSend).performClick();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The parts joined back together must carry the code.
        assertTrue(String.join("", sms.getParts()).contains(code));
        assertTrue(Social.await(() -> "5 credited!".equals(ShadowToast.getTextOfLatestToast())));
        // No row is picked now: the encouragement is cleared.
        assertEquals("", ((TextView) activity.findViewById(R.id.encourageText)).getText().toString());
        // The code is redeemed once, by a PUT to the invite's own path.
        assertEquals(1, SocialEndpoints.redeemed.size());
        assertTrue(server.requests.contains("PUT /v3/invites/MINIGOLF/" + code));
    }

    @Test
    public void cancellingTheComposedSmsClosesTheSmsInviteScreen() throws Exception {
        signInWithPhoneContacts();
        // The multi-invite screen in SMS mode, whose phone list has its own id.
        IncentivizedMultiInviteActivity activity = Robolectric.buildActivity(IncentivizedMultiInviteActivity.class,
                new Intents.Builder("incentivizedMultiInvite.VIEW").add("inviteType", IncentivizedMultiInviteFragment.InviteType.SMS).toIntent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.phoneContactList);
        assertTrue(Social.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5));
        // Taps position 1 alone, then sends.
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.sendButton).performClick();
        assertTrue(Social.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sms_compose") != null));
        // The user backs out of the composed message.
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sms_compose")).getDialog().cancel();
        // Cancelling the dialog must finish the activity; the poll waits for that.
        assertTrue(Social.await(activity::isFinishing));
    }

    /** A Facebook friend of the device's Facebook user, as Facebook tells the server; one who plays signed up with it. Returns their user id, or -1. */
    private long facebookFriend(String me, long uid, String name, boolean plays) throws Exception {
        // The friend JSON carries FacebookUid and Name; the same object seeds the friend under me
        // and, when plays is set, signs the friend up.
        JsonObject friend = new JsonObject();
        friend.addProperty("FacebookUid", uid);
        friend.addProperty("Name", name);
        // Gives the server the Facebook friend data for me through the operator call.
        Social.operator(server, "facebookFriends", "{\"" + me + "\": [" + friend + "]}");
        return plays ? Social.signUp(server, friend.toString()).get("UserId").getAsLong() : -1;
    }

    /** Opens the multi-invite screen of this type and connects to Facebook; returns it once the one friend who doesn't play yet is listed (under a letter header). */
    private IncentivizedMultiInviteActivity openFacebookInvite(IncentivizedMultiInviteFragment.InviteType type) throws Exception {
        IncentivizedMultiInviteActivity activity = Robolectric.buildActivity(IncentivizedMultiInviteActivity.class,
                new Intents.Builder("incentivizedMultiInvite.VIEW").add("inviteType", type).toIntent()).setup().get();
        // The Facebook button connects, after which the friends load into the list.
        activity.findViewById(R.id.facebookButton).performClick();
        ListView list = (ListView) activity.findViewById(R.id.contactList);
        // An exact count of 2 fails if a friend who plays were listed too.
        assertTrue(Social.await(() -> list.getAdapter().getCount() == 2));
        return activity;
    }

    private long incentiveRequests() {
        // Counts incentive fetches by matching the exact request line in the server's log.
        return server.requests.stream().filter("GET /v3/incentives/MINIGOLF"::equals).count();
    }

    @Test
    public void incentivesFetchedAtStartAndFacebookFriendsSentARequest() throws Exception {
        // InviteHelper reads the feature once per class loader: the same for every test here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // One incentive: denominator 5 and a credit of one coin.
        Social.operator(server, "incentives",
                "{\"IncentiveKey\":\"MinigolfInvite\",\"IncentiveDenominator\":5,\"Credit\":{\"CommodityKey\":\"Coins\",\"Quantity\":1}}");
        Social.signIn(server, "ann");
        Social.launch(null);
        // Launching fetches incentives in the background; the wait is for the first request.
        assertTrue(Social.await(() -> incentiveRequests() > 0));
        // Cara does not play; Bob plays and is signed up, so only Cara can be invited.
        facebookFriend(LoginManager.TEST_USER_ID, 2001, "Cara Lind", false);
        facebookFriend(LoginManager.TEST_USER_ID, 2002, "Bob Hale", true);

        // From the game list's Facebook invite: not yet connected, so the connect button first.
        IncentivizedMultiInviteActivity activity = openFacebookInvite(IncentivizedMultiInviteFragment.InviteType.FACEBOOK);
        ListView list = (ListView) activity.findViewById(R.id.contactList);
        // The incentive bar's ten count labels stand in one row.
        View first = activity.findViewById(R.id.invited1Text), last = activity.findViewById(R.id.invited10Text);
        // Same top and a smaller left: the first and tenth count labels sit on one line.
        assertTrue(first.getTop() == last.getTop() && first.getLeft() < last.getLeft());
        // Position 0 is the letter header C from her name; position 1 is Cara herself.
        assertEquals("Cara Lind", ((Contact) list.getAdapter().getItem(1)).getName());
        assertEquals("C", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.sendButton).performClick();
        assertTrue(Social.await(activity::isFinishing));
        // The toast confirms the send, and the request goes to Cara's uid, 2001, alone.
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"2001\"]", SocialEndpoints.facebookRequests.get(0).get("RecipientFacebookUids").toString());

        // The incentives arrived at start: asking again sends nothing.
        long asked = incentiveRequests();
        // Asks for incentives again; the sleep lets a background request start and idling the main
        // looper runs what it posted, so an extra fetch would show in the count.
        Application.getInstance().getIncentives();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(asked, incentiveRequests());
    }

    @Test
    public void aFacebookFriendCheckedAloneOnTheMixedInviteIsSentARequest() throws Exception {
        // Phone contacts are present too, but only the Facebook friend at position 1 is tapped.
        signInWithPhoneContacts();
        facebookFriend(LoginManager.TEST_USER_ID, 2001, "Cara Lind", false);
        IncentivizedMultiInviteActivity activity = openFacebookInvite(IncentivizedMultiInviteFragment.InviteType.SMS_AND_FACEBOOK);
        ListView list = (ListView) activity.findViewById(R.id.contactList);
        // No phone contact is picked.
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.sendButton).performClick();
        assertTrue(Social.await(activity::isFinishing));
        // The request still reaches Cara with no phone contact in the send.
        assertEquals("[\"2001\"]", SocialEndpoints.facebookRequests.get(0).get("RecipientFacebookUids").toString());
    }

    @Test
    public void searchTypedWithACapitalFindsTheFacebookFriendOnce() throws Exception {
        Social.signIn(server, "ann");
        facebookFriend(LoginManager.TEST_USER_ID, 2003, "Cara Carter", false);
        IncentivizedMultiInviteActivity activity = openFacebookInvite(IncentivizedMultiInviteFragment.InviteType.FACEBOOK);
        ListView list = (ListView) activity.findViewById(R.id.contactList);

        // As a keyboard types it: capitalised, and both of her names start with it.
        ((EditText) activity.findViewById(R.id.friendSearch)).setText("Ca");
        // The filter's result is posted to the main looper, so it is run before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Header plus Cara Carter: matching on both names still lists her once.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cara Carter", ((Contact) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void newGameWithAFacebookFriendFromTheInviteScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Connected to Facebook earlier.
        Social.signInWith(server, "{Name: 'ann', FacebookUid: '" + LoginManager.TEST_USER_ID + "'}");
        // Logs the Facebook SDK in with no activity and no read permissions.
        LoginManager.getInstance().logInWithReadPermissions(null, List.of());
        // Bob plays and gets a user id; Cara, added next, does not.
        long bob = facebookFriend(LoginManager.TEST_USER_ID, 2002, "Bob Hale", true);
        facebookFriend(LoginManager.TEST_USER_ID, 2001, "Cara Lind", false);

        // As the new game menu's "friends" opens it: the start-a-game tab.
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class,
                new Intents.Builder("invite.VIEW").add("invite.type", 3).toIntent()).setup().get();
        // The tab host is found by its class name tag, and its pager's current item gives the
        // shown tab.
        IncentivizedMultiInviteTabbedFragment tabs = (IncentivizedMultiInviteTabbedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IncentivizedMultiInviteTabbedFragment.class.getName());
        Fragment tab = tabs.mFragments.get(tabs.mViewPager.getCurrentItem());
        // invite.type 3 opens on the start-a-game tab.
        assertTrue(tab instanceof StartGameTabFragment);
        AdapterView<?> list = (AdapterView<?>) tab.getView().findViewById(R.id.contactList);
        // Only the friend who plays is listed, under a letter header.
        assertTrue(Social.await(() -> list.getAdapter().getCount() == 2));
        // Tapping Bob at position 1 creates a game and opens GameActivity with its id.
        list.performItemClick(null, 1, 1);
        assertTrue(Social.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        android.content.Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        JsonObject created = GameEndpoints.of(server).games.get(game.getStringExtra("game.id"));
        // The created game's second player is Bob.
        assertEquals(bob, created.getAsJsonArray("Players").get(1).getAsJsonObject().get("UserId").getAsLong());
    }

    @Test
    public void searchMatchingNoContactEmptiesTheList() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only READ_CONTACTS here, with no SEND_SMS as signInWithPhoneContacts grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Social.signIn(server, "ann");
        // The invite screen's phone contacts tab.
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class,
                new Intents.Builder("invite.VIEW").add("invite.type", 1).toIntent()).setup().get();
        IncentivizedMultiInviteTabbedFragment tabs = (IncentivizedMultiInviteTabbedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IncentivizedMultiInviteTabbedFragment.class.getName());
        // invite.type 1 puts the phone contacts tab at the pager's current item.
        AdapterView<?> list = (AdapterView<?>) tabs.mFragments.get(tabs.mViewPager.getCurrentItem()).getView().findViewById(R.id.contactList);
        assertTrue(Social.await(() -> list.getAdapter().getCount() > 0));

        // The action bar's search (in its overflow): chosen, then typed into.
        android.view.MenuItem search = find(activity.getWindow().getDecorView(), android.widget.Toolbar.class).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("zz", false);
        // zz matches none of the Friend names, so no row is left, not even a header.
        assertTrue(Social.await(() -> list.getAdapter().getCount() == 0));
    }

    /**
     * Depth-first pre-order: the first match is returned, or null when the tree holds none.
     */
    private static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
