/*
 * Shows an invite screen with a Facebook friends tab and, where the device can send SMS, an
 * address book tab. Phone contacts stream into a shared list through a callback, while Facebook
 * friends load through ContactManager under a flag that stops onResume from starting a second
 * load. Tapping a Facebook friend who has a user id starts a game; otherwise it sends a Facebook
 * request, sometimes after first trying a phantom game. The send button collects checked phone
 * rows, asks the server to create an invitation, then shows a compose dialog whose accepted text
 * goes out by SMS. Back navigation lets a running flow handle it first, then picks a target from
 * the launching intent.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.FacebookRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.promo.PromoResponseActionIncentivizedInviteNames;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.LimitedTextComposeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Fragment that owns both contact lists and every listener wired to its views; all listeners and
 * API handlers are fields, so they share the fragment's lists and view references.
 */
public class InviteFragment extends BaseFragment implements PromoResponseActionIncentivizedInviteNames {
    private static final String TAG = InviteFragment.class.getCanonicalName();
    /**
     * View references are assigned in onCreateView, so every listener and callback below that
     * touches them relies on the view having been created.
     */
    private ListView phoneContactList;
    private ListView facebookContactList;
    private ContactAdapter phoneAdapter;
    private BuddyListAdapter facebookAdapter;
    private TabHost tabHost;
    private ImageButton sendButton;
    private ImageButton facebookConnectButton;

    /**
     * Backing list handed directly to phoneAdapter and filled in place by contactRequestCallback;
     * list positions equal row positions in phoneContactList, which both the row click listener
     * and sendListener index by.
     */
    private ArrayList<Contact> phoneContacts = new ArrayList<Contact>();
    /**
     * Replaced as a whole by friendListContactListener when Facebook friends arrive, then pushed
     * into facebookAdapter.
     */
    private ArrayList<Contact> facebookContacts = new ArrayList<Contact>();
    /**
     * Rebuilt on each send tap and read again later by the compose dialog's onAccept, so the
     * dialog uses whatever list the latest tap built.
     */
    private ArrayList<Contact> invitees = new ArrayList<Contact>();
    private FacebookHelper facebookHelper = FacebookHelper.getInstance();
    /**
     * Stays Unknown unless the launching intent carries an "inviteContext" extra; its name() is
     * logged with each sent invite.
     */
    private InviteContext inviteContext = InviteContext.Unknown;
    /**
     * Uid of the last Facebook contact invited; facebookResponseHandler reads it when posting.
     */
    private String facebookUid;

    /**
     * Tab indices follow the order in setupTabs, which adds Facebook first and the SMS tab second.
     */
    private static final int FACEBOOK_TAB = 0;
    private static final int SMS_TAB = 1;

    /**
     * True from the start of loadFacebookFriends until the contact listener or the response
     * handler finishes; onResume checks it so loads do not overlap.
     */
    private AtomicBoolean loadingFacebook = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View v;
        // Both branches inflate without attaching, so v is the layout root and the fragment
        // manager adds it to group.
        if (Config.isLargeTablet())
            v = inflater.inflate(R.layout.invite_fragment, group, false);
        else
            v = inflater.inflate(R.layout.invite_fragment, group, false);

        tabHost = (TabHost) v.findViewById(R.id.tabhost);
        phoneContactList = (ListView) v.findViewById(R.id.phoneContactList);
        facebookContactList = (ListView) v.findViewById(R.id.contactList);
        sendButton = (ImageButton) v.findViewById(R.id.sendButton);
        facebookConnectButton = (ImageButton) v.findViewById(R.id.facebookButton);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps phoneContacts itself, so contacts added by the callback appear once
        // notifyDataSetChanged runs.
        phoneAdapter = new ContactAdapter(phoneContacts, ContactAdapter.Type.CHECKABLE);
        phoneContactList.setAdapter(phoneAdapter);
        phoneContactList.setFastScrollEnabled(true);
        phoneContactList.setOnItemClickListener(phoneContactListener);
        // Multiple choice mode makes the list track checked positions, which sendListener reads
        // back through getCheckedItemPositions.
        phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        facebookAdapter = new BuddyListAdapter(getActivity());
        facebookContactList.setAdapter(facebookAdapter);
        facebookContactList.setFastScrollEnabled(true);
        facebookContactList.setOnItemClickListener(facebookContactListener);

        facebookConnectButton.setOnClickListener(facebookListener);
        sendButton.setOnClickListener(sendListener);

        try {
            // The extra may be missing, and a fragment with no activity throws FragmentException;
            // both cases leave inviteContext as Unknown.
            inviteContext = (InviteContext) getCheckedActivity().getIntent().getSerializableExtra("inviteContext");
            if (inviteContext == null)
                inviteContext = InviteContext.Unknown;
        } catch (FragmentException e) {/**/}
        setupTabs();
        // Without a Facebook session the connect button replaces the friend list; facebookListener
        // brings the list back after a successful connect.
        if (facebookHelper.isAuthenticated()) {
            loadFacebookFriends();
        } else {
            facebookConnectButton.setVisibility(View.VISIBLE);
            facebookContactList.setVisibility(View.GONE);
        }

        // Phone contacts load whichever tab is shown and arrive one at a time through
        // contactRequestCallback.
        ContactManager.getPhoneContacts(getActivity(), contactRequestCallback);
    }

    /**
     * Starts a Facebook friend fetch: shows the spinner, raises loadingFacebook, then on the UI
     * thread swaps the connect button for the list and asks ContactManager for friends. Results
     * reach friendListContactListener and failures reach friendListResponseHandler.
     */
    private void loadFacebookFriends() {
        // With no activity there is nothing to post UI work to, so this returns before the flag is
        // raised and a later onResume can still start the load.
        if (getActivity() == null) {
            return;
        }

        showSpinner();
        // Raised before the fetch is queued so an onResume arriving in the meantime sees a load in
        // progress.
        loadingFacebook.set(true);
        // Visibility changes must happen on the UI thread; runOnUiThread runs the block at once
        // when already on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookContactList.setVisibility(View.VISIBLE);
                facebookConnectButton.setVisibility(View.GONE);
                ContactManager.getInstance().fetchFacebookContacts(friendListContactListener, friendListResponseHandler);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when no load is running, the view exists, a session exists and the list is
        // still empty, such as after returning from a Facebook connect that did not load friends.
        if (!loadingFacebook.get() && facebookAdapter != null && facebookHelper.isAuthenticated() && facebookAdapter.getCount() == 0) {
            loadFacebookFriends();
        }
    }

    /**
     * Builds the tab indicators in code, adds the SMS tab only when SMS can be sent, and selects
     * the starting tab from the intent.
     */
    private void setupTabs() {
        tabHost.setup();

        TextView tv = new TextView(getActivity());
        tv.setText("Facebook");
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundResource(R.drawable.tab_background);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TabHost.TabSpec spec = tabHost.newTabSpec("Facebook tab");
        spec.setContent(R.id.tab1);
        spec.setIndicator(tv);
        tabHost.addTab(spec);

        // When SMS cannot be sent only the Facebook tab exists and the phone list is hidden.
        if (InviteHelper.canSendSMS()) {
            tv = new TextView(getActivity());
            tv.setText("Address Book");
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setBackgroundResource(R.drawable.tab_background);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            spec = tabHost.newTabSpec("SMS tab");
            spec.setContent(R.id.tab2);
            spec.setIndicator(tv);
            tabHost.addTab(spec);
        } else {
            phoneContactList.setVisibility(View.GONE);
        }

        // The tab change listener is registered only after the tabs are added, so the send
        // button's starting state for the Facebook tab is set here.
        sendButton.setVisibility(View.GONE);

        tabHost.setOnTabChangedListener(tabChangeListener);

        // An "invite.type" extra equal to 1 opens the SMS tab; any other value, a missing extra or
        // no activity keeps the Facebook tab.
        int showTab = FACEBOOK_TAB;
        try {
            Intent intent = getCheckedActivity().getIntent();
            if (null != intent && intent.hasExtra("invite.type")) {
                int type = intent.getIntExtra("invite.type", 0);
                if (type == 1) {
                    showTab = SMS_TAB;
                }
            }
        } catch (FragmentException e) {/**/}
        tabHost.setCurrentTab(showTab);
    }

    /**
     * Shows the send button only off the Facebook tab, since it sends the checked phone contacts.
     */
    private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

        @Override
        public void onTabChanged(String tag) {
            if (tabHost.getCurrentTab() == FACEBOOK_TAB) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                if (!InviteHelper.canSendSMS()) {
                    sendButton.setAlpha(70);
                    sendButton.setEnabled(false);
                    Toast.makeText(Application.getContext(), R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Receives phone contacts one by one and skips any the list already contains, judged by
     * PhoneContact equality.
     */
    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {
        @Override
        public void onContact(final PhoneContact contact) {
            // Only add the contact if it's not already in the list
            if(phoneContacts.contains(contact)) {
                return;
            }

            phoneContacts.add(contact);
            // Redraws only on every fifth new contact to limit list refreshes; with 12 contacts
            // the list refreshes at 5 and 10, and onComplete shows the last 2.
            if(phoneContacts.size() % 5 == 0) {
                phoneAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onComplete() {
            // Final refresh so contacts added after the last multiple of five become visible.
            if (phoneAdapter != null) {
                phoneAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Stores the loaded friends, fills the adapter on the UI thread, and always clears the spinner
     * and loading flag so a later onResume may retry.
     */
    private final ContactManager.ContactListener friendListContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactsLoaded(final List<? extends Contact> contactList) {
            // A null list ends the load without touching the adapter, leaving it empty so onResume
            // can try again.
            if(contactList == null) {
                hideSpinner();
                loadingFacebook.set(false);
                return;
            }

            // The cast requires ContactManager to hand over an ArrayList; the field is set before
            // the posted populate reads it.
            facebookContacts = (ArrayList<Contact>) contactList;

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookAdapter.populate(facebookContacts, true, false);
                    }
                });
            }
            // The spinner and flag are cleared right away, without waiting for the posted populate
            // to run.
            hideSpinner();
            loadingFacebook.set(false);
        }
    };

    /**
     * Friend data arrives through friendListContactListener, so this handler only deals with
     * failures.
     */
    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<FriendListResponse> response) {
            // Not used...
        }

        @Override
        public void onFailure(APIResponse<FriendListResponse> response) {
            hideSpinner();
            APIError error = response.getError();
            // Only error codes 2004 and 2005 switch back to the connect button, and the toast
            // shows only while the Facebook tab is current; other failures just clear the spinner.
            if(error != null && (error.getCode() == 2005 || error.getCode() == 2004)) {
                try {
                    getCheckedActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            facebookConnectButton.setVisibility(View.VISIBLE);
                            facebookContactList.setVisibility(View.GONE);
                        }
                    });
                } catch(FragmentException ignored) {/**/}

                if(tabHost.getCurrentTab() == FACEBOOK_TAB) {
                    SafeToast.show(R.string.invite_fb_load_problem, Toast.LENGTH_SHORT);
                }
            }
            // Cleared for every failure so onResume can start another load.
            loadingFacebook.set(false);
        }

        @Override
        public void onError(Throwable error) {
            hideSpinner();
            loadingFacebook.set(false);
        }
    };

    /**
     * Toggles the row from the contact's own checked flag, then copies the list's resulting state
     * back so the contact and the list agree.
     */
    private final AdapterView.OnItemClickListener phoneContactListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhoneContact contact = (PhoneContact) phoneContacts.get(position);
            phoneContactList.setItemChecked(position, !contact.isChecked());
            contact.setChecked(phoneContactList.isItemChecked(position));
        }
    };

    /**
     * Starts a game with friends who have a user id, or hands the rest to the invitation path.
     */
    private final AdapterView.OnItemClickListener facebookContactListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final FacebookContact contact;
            try {
                // Rows that are not FacebookContact are logged and ignored.
                contact = (FacebookContact) facebookAdapter.getItem(position);
            } catch(ClassCastException e) {
                Timber.e("Wrong type!");
                return;
            }
            // A user id other than -1 starts a game with that user; -1 takes the invitation path.
            if (contact.getUserId() != -1) {
                SpinnerHelper.showSpinner(getActivity());
                // While a flow runs the game is created with the flow's settings and a failure
                // only clears the spinner; otherwise a duplicate-game failure shows a prompt to
                // confirm another game.
                if (FlowManager.isFlowRunning()) {
                    CreateGameDataSource.createGame(contact.getUserId(), true, new CreateGameDataSource.GameCreateListener() {
                        @Override
                        public void onGameCreated(@NotNull String gameId) {
                            hideSpinner();
                            startActivity(new Intents.Builder("game.VIEW")
                                    .add("game.id", gameId)
                                    .toIntent());
                        }

                        @Override
                        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                            hideSpinner();
                        }
                    }, false, false, Enums.TutorialType.TUTORIAL_TYPE_3, Enums.StartContext.Friend);
                } else {
                    CreateGameDataSource.createGame(contact.getUserId(), false,
                            new CreateGameDataSource.GameCreateListener() {
                                @Override
                                public void onGameCreated(@NotNull String gameId) {
                                    hideSpinner();
                                    startActivity(new Intents.Builder("game.VIEW")
                                            .add("game.id", gameId)
                                            .toIntent());
                                }

                                @Override
                                public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                                    hideSpinner();
                                    if (reason == CreateGameDataSource.GameNotCreatedReason.DUPLICATE) {
                                        GameCreatePrompt prompt =
                                                GameCreatePrompt.getConfirmDuplicatePrompt(getActivity(),
                                                        contact.getUserId(), contact.getName(), Enums.StartContext.Friend);
                                        prompt.show();
                                    }
                                }
                            }, Enums.StartContext.Friend);
                }
            } else {
                sendFacebookInvitation(contact);
            }
        }
    };

    /**
     * Collects checked phone contacts and requests an invitation for them from the server; the
     * reply goes to invitationCreateHandler.
     */
    private OnClickListener sendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            invitees = new ArrayList<Contact>();
            SparseBooleanArray checked = phoneContactList.getCheckedItemPositions();
            // No checked-position array is handled like an empty selection.
            if(checked == null) {
                SafeToast.show("Select at least 1 person to invite", Toast.LENGTH_LONG);
                return;
            }

            // Fill the list with checked rows
            for (int x = 0; x < checked.size(); x++) {
                int index = checked.keyAt(x);
                if (checked.valueAt(x)) {
                    PhoneContact contact = (PhoneContact) phoneContacts.get(index);
                    // Runs on each chosen contact before it is turned into an Invitee.
                    InviteHelper.findEmail(contact);
                    invitees.add(contact);
                }
            }

            // Need to send to at least 1 user
            if(invitees.size() < 1) {
                SafeToast.show("Select at least 1 person to invite", Toast.LENGTH_LONG);
                return;
            }

            // The request carries the current user's id and the invitees built above; the spinner
            // stays up until the handler clears it.
            InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), Invitee.fromContactList(invitees));
            showSpinner();
            APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);
        }
    };

    /**
     * On success with data, opens a compose dialog prefilled with the server's message and the
     * recipient count; accepting sends the text by SMS to invitees and logs it, cancelling logs
     * and closes.
     */
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {
            hideSpinner();
            final InvitationCreateResponse data = response.getData();
            // A reply without data ends here after the spinner is cleared, with no dialog.
            if(data == null) {
                return;
            }

            Application.getAnalytics().log(Analytics.NEW_invite_sms_created);
            try {
                final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getCheckedActivity());
                composeDialog.setListener(new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
                    @Override
                    public void onAccept(LimitedTextComposeDialog dialog, String text) {
                        InviteHelper.dispatchSMS(invitees, text);
                        composeDialog.dismiss();

                        Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
                                .put("count", invitees.size())
                                .put("medium", InviteMedium.SMS.toInteger())
                                .put("incentivised", false)
                                .put("context", inviteContext.name()));
                        SafeToast.show(R.string.invite_sent, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancel(LimitedTextComposeDialog dialog) {
                        Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                        composeDialog.dismiss();
                    }
                });

                composeDialog.setCharacterLimit(0);
                composeDialog.setPrompt(Application.getContext().getString(R.string.invite_compose_prompt));
                composeDialog.setBody(data.getMessage());
                composeDialog.setNumberOfRecipients(invitees.size());
                composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
            } catch (FragmentException e) {
                // No activity to show the dialog in
            }
        }
        // Failures and errors only clear the spinner; the user sees no message.
        @Override
        public void onFailure(APIResponse<InvitationCreateResponse> response) {
            hideSpinner();
        }

        @Override
        public void onError(Throwable error) {
            hideSpinner();
        }

    };

    /**
     * For the DICE game, or when launched with an "invite.from.achievement" extra, the request is
     * sent straight away; otherwise a phantom game is tried first.
     */
    private void sendFacebookInvitation(final FacebookContact contact) {
        Intent intent = null;
        try {
            intent = getCheckedActivity().getIntent();
        } catch (FragmentException e) {
            // Do nothing...
        }

        // A missing activity leaves intent null, so outside DICE the phantom path is taken.
        if (Config.GAME == Enums.Games.DICE || (intent != null && intent.hasExtra("invite.from.achievement"))) {
            actuallySendFacebookInvitation(contact);
        } else {
            startPhantomGameWithFacebookContact(contact);
        }
    }

    /**
     * Tries to create a phantom game for the Facebook uid; on success opens it as a new phantom
     * game, and if that fails or no activity exists, falls back to a direct invitation.
     */
    private void startPhantomGameWithFacebookContact(final FacebookContact contact) {
        final PhantomUserType type = PhantomUserType.Facebook;
        final String uid = contact.getFacebookUid() + "";

        final CreateGameDataSource.GameCreateListener listener = new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                try {
                    final Activity activity = getCheckedActivity();
                    activity.startActivity(new Intents.Builder("game.VIEW")
                            .add("game.id", gameId)
                            .add("game.isNewPhantom", true)
                            .toIntent());
                    // The host activity is finished after opening the game except on
                    // HomeTabletActivity, which stays open.
                    if (!(activity instanceof HomeTabletActivity)) {
                        activity.finish();
                    }
                } catch (FragmentException e) {
                    actuallySendFacebookInvitation(contact);
                }
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                actuallySendFacebookInvitation(contact);
            }
        };

        CreateGameDataSource.createPhantomGame(Enums.StartContext.PhantomFacebookFriend, uid, type, listener);
    }

    /**
     * Sends a FacebookRequest for the single contact's uid; on success the wrapped handler
     * forwards the reply to facebookResponseHandler.
     */
    private void actuallySendFacebookInvitation(FacebookContact contact) {
        ArrayList<String> facebookUids = new ArrayList<String>();
        facebookUids.add(contact.getFacebookUid() + "");

        // Kept for the post in facebookResponseHandler
        this.facebookUid = contact.getFacebookUid() + "";
        final String uid = this.facebookUid;
        // Each request restores its own uid just before facebookResponseHandler posts, so later
        // taps do not change who this response invites.
        APIAsyncClient.run(new FacebookRequest(facebookUids).toAPIRequest(), new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {
                facebookUid = uid;
                facebookResponseHandler.onSuccess(statusCode, response);
            }
        });
    }

    /**
     * Connects to Facebook for inviting friends; on connect the friend load starts, and on cancel
     * only the spinner is cleared.
     */
    private View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSpinner();
            FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {
                    loadFacebookFriends();
                }

                @Override
                public void onCancel() {
                    hideSpinner();
                }
            }, ConnectContext.INVITE_FRIENDS);
        }
    };

    /**
     * Posts the server's invitation message to the single uid in facebookUid; a successful post is
     * logged with a count of 1 and confirmed with a toast.
     */
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {
            // A null reply or one without data posts nothing.
            if(response == null) {
                return;
            }

            final InvitationCreateResponse data = response.getData();
            if(data == null) {
                return;
            }

            try {
                final List<String> invitees = new ArrayList<String>();
                invitees.add(facebookUid);

                facebookHelper.post(getCheckedActivity(), data.getMessage(), invitees, new Posting.OnPostSuccessListener() {
                    @Override
                    public void onPostSuccess() {
                        Preferences prefs = Preferences.getInstance();
                        List<String> inviteeList = new ArrayList<String>();
                        inviteeList.add(facebookUid);

                        Application.getAnalytics().log(Analytics.FB_invite_sent, new Params()
                                .put("count", 1)
                                .put("medium", InviteMedium.FACEBOOK_REQUEST.toInteger())
                                .put("incentivised", false)
                                .put("context", inviteContext.name()));
                        SafeToast.show("Invitation sent", Toast.LENGTH_SHORT);
                    }
                }, new Posting.OnPostFailureListener() {
                    @Override
                    public void onPostFailure() { }
                }, ViralityManager.PostContext.INVITE);
            } catch (FragmentException e) {
                // Do nothing...
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // A running flow gets the first chance; if it handles the cancel injection point the press
        // is consumed.
        if (FlowManager.isFlowRunning() && FlowManager.execute(Flow.InjectionPoint.CancelFacebookInvite, null, getActivity())) {
            return true;
        }

        String target = "newGameMenu.VIEW";

        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            // A "return.action" of 100 goes home, 1 leaves the press to default back handling, and
            // anything else returns to the new game menu.
            if (intent != null && intent.getIntExtra("return.action", 0) == 100) {
                target = "home.VIEW";
            } else if (intent != null && intent.getIntExtra("return.action", 0) == 1) {
                return false;
            }

            startActivity(new Intents.Builder(target).toIntent());
            activity.finish();
            // The slide transition is set after startActivity and finish so it applies to this
            // switch.
            activity.overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
            return true;
        }

        // Without an activity the press is not consumed.
        return false;
    }

    /**
     * New intents are ignored; extras read when the view was created are not read again.
     */
    @Override public void onNewIntent(Intent intent) {

    }
}
