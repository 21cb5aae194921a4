/*
 * Shows a searchable list of either Facebook friends or phone contacts, grouped by first letter,
 * and sends invitations to the contacts the user checks. onViewCreated picks the source from
 * inviteType. Facebook friends arrive as a whole list through friendListContactListener, and phone
 * contacts stream in one at a time through contactRequestCallback. Both fill the contacts list
 * that baseAdapter displays. The send menu action reads the checked contacts from contactListView.
 * For Facebook it requests an invitation and then posts to the collected uids. For SMS it requests
 * an invitation, opens a compose dialog, dispatches the messages and then claims a reward through
 * creditSMSReward.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.ProgressHeader;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.FacebookRequest;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.modules.invite.api.v3.IncentiveManager;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;
import com.renvifen.core.modules.invite.widgets.ContactView;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.contacts.PhoneContactFilterBuilder;
import com.renvifen.core.social.contacts.PhoneContactType;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.LimitedTextComposeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InviteTabFragment extends BaseFragment {
    /**
     * Built in onCreateView over the contacts list. It orders and groups rows with
     * groupComparator, draws group headers with groupProvider and narrows rows with
     * filterFunction.
     */
    private GroupableAdapter<Contact, View, String, View> baseAdapter;
    private ModelDrivenListView<Contact> contactListView;
    /**
     * Handed to baseAdapter in onCreateView. Both loaders change this same list in place and then
     * call notifyDataSetChanged, so the list must not be reassigned.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Uids of the last Facebook send, kept as a field because facebookResponseHandler and its post
     * listeners read it later to post and to log the count.
     */
    private ArrayList<String> facebookUids = new ArrayList<String>();
    /**
     * Checked contacts of the last SMS send. The compose dialog callbacks reuse it for dispatch,
     * the analytics count and the reward quantity.
     */
    private List<Contact> invitees = new ArrayList<Contact>();
    /**
     * Set once a Facebook post has started and cleared by its success or failure listener. While
     * it is set, facebookResponseHandler ignores further responses, so a second post is not
     * started.
     */
    private boolean isFacebookPosting = false;
    private View facebookButton;
    /**
     * Chooses both the contact source in onViewCreated and the send path in send().
     */
    private IncentivizedMultiInviteFragment.InviteType inviteType = IncentivizedMultiInviteFragment.InviteType.FACEBOOK;
    private boolean showBuddies = true;

    /**
     * The values passed here are written out in onSaveInstanceState, so an instance re-created
     * through the no-argument constructor gets them back in onCreate.
     */
    public InviteTabFragment(IncentivizedMultiInviteFragment.InviteType inviteType, boolean showBuddies) {
        this.inviteType = inviteType;
        this.showBuddies = showBuddies;
    }
    /**
     * The framework re-creates fragments through this constructor; onCreate then restores
     * inviteType and showBuddies from the saved state.
     */
    public InviteTabFragment() {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one used in onSaveInstanceState.
            inviteType = (IncentivizedMultiInviteFragment.InviteType) savedInstanceState.getSerializable("inviteType");
            // If the key is absent, the current field value is kept.
            showBuddies = savedInstanceState.getBoolean("showBuddies", showBuddies);
        }
        // Without this call, onCreateOptionsMenu is never invoked, and the search box and send
        // action would not appear.
        setHasOptionsMenu(true);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("inviteType", inviteType);
        outState.putBoolean("showBuddies", showBuddies);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.invite_tab_fragment, container, false);
        contactListView = (ModelDrivenListView<Contact>) v.findViewById(R.id.contactList);
        baseAdapter = new GroupableAdapter<Contact, View, String, View>(getActivity(), contacts,
                new ContactView.ContactViewProvider(gimmeString(R.string.invite_to_play_now_)), groupComparator, groupProvider);

        baseAdapter.setFilterFunction(filterFunction);
        contactListView.setModelDrivenAdapter(baseAdapter);
        contactListView.setFastScrollEnabled(true);

        facebookButton = v.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);

        // The progress header, check limit and enabled predicate are set up only in SMS mode, and
        // only when the incentive allows at least one full denominator of invites. For example, a
        // maximum of 10 with a denominator of 5 sets them up. A maximum of 3 with a denominator of
        // 5 leaves the header hidden, the check count unlimited and every row enabled.
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.SMS) {
            Incentive smsIncentive = IncentiveManager.getInstance().getSMSIncentive();

            if (smsIncentive != null && smsIncentive.getMaximumInvitesAllowed() >= smsIncentive.getIncentiveDenominator()) {
                ProgressHeader progressHeader = (ProgressHeader) v.findViewById(R.id.progressHeader);
                progressHeader.setVisibility(View.VISIBLE);
                progressHeader.initialize(smsIncentive);
                contactListView.registerUpdateable(progressHeader);
                // Caps how many rows can be checked at the incentive's maximum invite count.
                contactListView.setMaximumCheckable(smsIncentive.getMaximumInvitesAllowed());

                // Disables phone contacts that were sent an SMS invite within the last week.
                // Contacts of any other kind stay enabled.
                baseAdapter.setEnabledPredicate(new Predicate<Contact>() {
                    // Computed once, when the predicate is built in onCreateView, not on each
                    // call.
                    private Date oneWeekAgo = new Date(new Date().getTime() - Duration.WEEK.getDurationInMs());
                    @Override
                    public boolean apply(Contact contact)
                    {
                        if (contact instanceof PhoneContact)
                        {
                            SmsInviteHistory inviteHistory = SmsInviteHistory.getInviteHistory();
                            Date mostRecentInvite = inviteHistory.mostRecentInvite(contact);
                            // A contact stays enabled if it was never invited or if its last
                            // invite is at or before oneWeekAgo. A contact invited three days ago
                            // is after oneWeekAgo, so it is disabled.
                            return (mostRecentInvite == null) || ! mostRecentInvite.after(oneWeekAgo);
                        } else { return true; }
                    }
                });
            }
        }

        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any inviteType other than FACEBOOK, such as SMS, loads phone contacts instead.
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.FACEBOOK)
        {
            loadFacebookFriends();
        } else {
            ContactManager.getPhoneContacts(getActivity(), contactRequestCallback);
        }
    }

    /**
     * Replaces the whole contacts list with the loaded friends. A null list only hides the spinner
     * and leaves the current rows as they were.
     */
    private final ContactManager.ContactListener friendListContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactsLoaded(List<? extends Contact> contacts) {
            if (contacts == null) {
                hideSpinner();
            } else {
                InviteTabFragment.this.contacts.clear();
                InviteTabFragment.this.contacts.addAll(contacts);
                baseAdapter.notifyDataSetChanged();
                hideSpinner();
            }
        }
    };

    /**
     * Does nothing if the fragment has no activity. The view changes are posted with runOnUiThread
     * so the method works from any calling thread, including the Facebook connect callback.
     */
    private void loadFacebookFriends() {
        Activity activity = getActivity();
        if (activity == null) { return; }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When authenticated, it shows the list, hides the connect button and fetches
                // friends. Otherwise it hides the list and leaves only the connect button.
                if (FacebookHelper.getInstance().isAuthenticated()) {
                    contactListView.setVisibility(View.VISIBLE);
                    facebookButton.setVisibility(View.GONE);

                    // The loaded contacts go to friendListContactListener. The HTTP outcome,
                    // including errors, goes to friendListResponseHandler.
                    ContactManager.getInstance()
                            .fetchFacebookContacts(friendListContactListener, friendListResponseHandler);
                } else {
                    contactListView.setVisibility(View.GONE);
                    facebookButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {
    }) {
        // Left empty because the friends themselves are delivered through
        // friendListContactListener.
        @Override
        public void onSuccess(int statusCode, APIResponse<FriendListResponse> response) {
        }

        @Override
        public void onFailure(APIResponse<FriendListResponse> response) {
            hideSpinner();

            if (response.getError() != null) {
                // Only error code 2005 hides the list and shows the load-problem toast. Any other
                // error just hides the spinner.
                if (response.getError().getCode() == 2005) {
                    contactListView.setVisibility(View.GONE);
                    SafeToast.show(R.string.invite_fb_load_problem, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            hideSpinner();
        }
    };

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {
        // Fixed when the callback is created: 1000 × 60 × 60 × 24 × 14 = 1,209,600,000 ms before
        // that moment.
        public Date twoWeeksAgo = new Date(new Date().getTime() - 1000L * 60 * 60 * 24 * 14);
        // Keeps a contact only if it was not invited after twoWeeksAgo, has a mobile or
        // work-mobile number, is domestic and is not a special number.
        final Predicate<PhoneContact> predicate = new PhoneContactFilterBuilder()
                .excludeInvitedAfter(twoWeeksAgo)
                .matchAny(PhoneContactType.MOBILE, PhoneContactType.WORK_MOBILE)
                .matchDomestic()
                .excludeSpecialNumbers()
                .build();

        @Override
        public void onContact(PhoneContact contact) {
            // A contact already present by equals is skipped, so a repeated callback adds no
            // duplicate row.
            if (contacts.contains(contact)) { return; }

            if (predicate.apply(contact)) {
                contacts.add(contact);
            }

            // Refreshes the list in batches rather than once per contact. The size check runs even
            // when the contact was rejected. For example, with 12 accepted contacts the list
            // refreshes at 5 and 10, and onComplete shows the last 2.
            if (contacts.size() % 5 == 0) {
                baseAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onComplete() {
            baseAdapter.notifyDataSetChanged();
        }
    };

    @Override public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);

        // Typing in the search box filters the adapter on each change. Submitting returns false,
        // so the search view keeps its default submit behaviour.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getActivity().getString(R.string.name));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter's filter applies filterFunction to each contact with this text.
                baseAdapter.getFilter().filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends on the send action, but still returns the result of the superclass call.
        if (item.getItemId() == R.id.action_send) {
            send();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * An inviteType other than FACEBOOK or SMS makes the send action do nothing.
     */
    private void send() {
        if (inviteType == IncentivizedMultiInviteFragment.InviteType.FACEBOOK) {
            sendForFacebook();
        } else if (inviteType == IncentivizedMultiInviteFragment.InviteType.SMS) {
            sendForSMS();
        }
    }

    private void sendForFacebook() {
        // Each checked contact is cast to FacebookContact. In FACEBOOK mode the list is filled
        // only from Facebook friends.
        List<Contact> checkedContacts = contactListView.getSelected();

        // Cleared and refilled here because facebookResponseHandler reads this field after the
        // request returns.
        facebookUids.clear();
        for (Contact contact : checkedContacts) {
            FacebookContact facebookContact = (FacebookContact)contact;
            facebookUids.add(String.valueOf(facebookContact.getFacebookUid()));
        }

        FacebookRequest request = new FacebookRequest(facebookUids);
        APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
    }

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler =
            new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
            }) {

                @Override
                public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {
                    // Returns when a post is already in progress, so overlapping responses start
                    // only one post.
                    if (facebookUids.size() < 0 || isFacebookPosting) { return; }
                    if (response == null) { return; }

                    InvitationCreateResponse invResponse = response.getData();
                    if (invResponse == null) { return; }

                    try {
                        // Posts the server's invitation message to the collected uids. One of the
                        // two listeners below runs when the post finishes.
                        FacebookHelper.getInstance().post(getCheckedActivity(), invResponse.getMessage(),
                                InviteTabFragment.this.facebookUids, new Posting.OnPostSuccessListener() {
                            @Override
                            public void onPostSuccess() {
                                Preferences.getInstance();
                                Application.getAnalytics().log(Analytics.FB_invite_sent, new Params().put("count", facebookUids.size())
                                        .put("medium", InviteMedium.FACEBOOK_REQUEST.toInteger())
                                        .put("incentivised", true));
                                SafeToast.show(R.string.invitation_sent, Toast.LENGTH_SHORT);
                                // Large tablets keep the activity open. Other devices close it
                                // after the post. A FragmentException means there is no activity
                                // left to close, and it is ignored.
                                if (!Config.isLargeTablet()) {
                                    try {
                                        getCheckedActivity().finish();
                                    } catch (FragmentException e) {
                                    }
                                }
                                isFacebookPosting = false;
                            }
                        }, new Posting.OnPostFailureListener() {
                            @Override
                            public void onPostFailure() {
                                SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
                                if (!Config.isLargeTablet()) {
                                    try {
                                        getCheckedActivity().finish();
                                    } catch (FragmentException e) {
                                    }
                                }
                                isFacebookPosting = false;
                            }
                        }, ViralityManager.PostContext.BULK_INVITE_MAIN_MENU);

                        // Set only after post() returns without throwing. If getCheckedActivity
                        // throws, the flag stays false and a later response can try again.
                        isFacebookPosting = true;

                    } catch (FragmentException fragmentException) {
                        // no-op
                    }

                }
            };

    private final GroupComparator<Contact,String> groupComparator = new GroupComparator<Contact, String>() {

        @Override public String getGroup(Contact contact) {
            // The group is the first character of the name, so "Alice" goes under "A". Groups
            // compare case-sensitively with String.compareTo, so "a" and "A" form separate groups.
            return contact.getName().substring(0,1);
        }

        @Override protected int groupCompare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }

        @Override protected int itemCompare(Contact lhs, Contact rhs) {
            // Within a group, rows follow Contact's own ordering.
            return lhs.compareTo(rhs);
        }
    };

    private void sendForSMS() {
        // Copies the selection, so later changes to the checked rows do not alter who receives
        // this send.
        invitees = new ArrayList<Contact>(contactListView.getSelected());

        for (Contact contact: invitees) {
            // Each selected contact is cast to PhoneContact and passed to InviteHelper.findEmail
            // before the size check.
            InviteHelper.findEmail((PhoneContact) contact);
        }

        // With nothing checked, it shows a toast and sends no request.
        if (invitees.size() < 1) {
            SafeToast.show(R.string.select_at_least_1_person_to_invite, Toast.LENGTH_LONG);
            return;
        }

        // Asks the server to create the invitation for the current user and the selected invitees.
        // The message used in the compose dialog comes from its response.
        InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), Invitee.fromContactList(invitees));
        // The spinner is hidden by invitationCreateHandler on success, failure or error.
        showSpinner();
        APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);
    }

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
    }) {
        @Override
        public void onSuccess(int statusCode, final APIResponse<InvitationCreateResponse> content) {
            hideSpinner();
            InvitationCreateResponse invitation = content.getData();
            // Without response data, the flow stops silently after the spinner is hidden.
            if (invitation == null) { return; }

            Application.getAnalytics().log(Analytics.NEW_invite_sms_created);

            // The dialog is pre-filled with the server's message and the recipient count. The user
            // can edit the text or cancel.
            final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
            composeDialog.setListener(new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
                @Override
                public void onAccept(LimitedTextComposeDialog dialog, String message) {
                    // Sends the edited text to every invitee. The reward below is then requested
                    // for that same count.
                    InviteHelper.dispatchSMS(invitees, message);
                    composeDialog.dismiss();

                    Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
                            .put("count", invitees.size())
                            .put("medium", InviteMedium.SMS.toInteger())
                            .put("incentivised", true));

                    SafeToast.show(R.string.invite_sent, Toast.LENGTH_SHORT);

                    creditSMSReward(content.getData(), invitees.size());

                    // Clears the checks after sending so the same contacts are not sent again by
                    // accident.
                    contactListView.clearChoices();
                    baseAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(LimitedTextComposeDialog dialog) {
                    Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                    composeDialog.dismiss();
                    // Cancelling closes the activity on every device, unlike the Facebook
                    // listeners, which keep it open on large tablets.
                    try {
                        getCheckedActivity().finish();
                    } catch (FragmentException e) {
                    }
                }
            });
            composeDialog.setCharacterLimit(0);
            composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
            composeDialog.setBody(invitation.getMessage());
            composeDialog.setNumberOfRecipients(invitees.size());
            composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
        }

        @Override
        public void onFailure(APIResponse<InvitationCreateResponse> response) {
            hideSpinner();
            SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(Throwable e) {
            hideSpinner();
            SafeToast.show(R.string.no_invitation_sent, Toast.LENGTH_SHORT);
        }
    };

    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After a successful connect, the friends are reloaded, which swaps the connect button
            // for the list. Cancelling leaves the button showing.
            FacebookConnectHelper.connect(getActivity(),
                    new FacebookConnectHelper.OnConnectListener() {
                        @Override
                        public void onConnect() {
                            loadFacebookFriends();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, ConnectContext.INVITE_FRIENDS);
        }
    };

    /**
     * Tries to start a phantom game with one Facebook friend. On success it opens the game screen
     * and closes the activity unless it is a HomeTabletActivity. If there is no activity, or the
     * game is not created, it falls back to actuallySendFacebookInvitation for that contact.
     */
    private void startPhantomGameWithFacebookContact(final FacebookContact contact) {
        Enums.StartContext startContext = Enums.StartContext.PhantomFacebookFriend;
        PhantomUserType phantomUserType = PhantomUserType.Facebook;
        String userID = (contact.getFacebookUid() + "");
        final CreateGameDataSource.GameCreateListener gameCreateListener = new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                try {
                    Activity activity = getCheckedActivity();
                    // The intent carries the new game id and marks the game as a new phantom game.
                    activity.startActivity(new Intents.Builder("game.VIEW")
                            .add("game.id", gameId)
                            .add("game.isNewPhantom", true)
                            .toIntent());
                    if (!(activity instanceof HomeTabletActivity)) {
                        activity.finish();
                    }
                } catch (FragmentException fragmentException) {
                    actuallySendFacebookInvitation(contact);
                }
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                actuallySendFacebookInvitation(contact);
            }
        };
        CreateGameDataSource.createPhantomGame(startContext, userID, phantomUserType, gameCreateListener);
    }

    /**
     * Sends an invitation request for a single uid, handled by the same facebookResponseHandler as
     * a bulk send.
     */
    private void actuallySendFacebookInvitation(FacebookContact contact) {
        ArrayList<String> uids = new ArrayList<String>();
        uids.add(contact.getFacebookUid() + "");
        FacebookRequest request = new FacebookRequest(uids);
        APIAsyncClient.run(request.toAPIRequest(), facebookResponseHandler);
    }

    public void creditSMSReward(InvitationCreateResponse inviteCreateResponse, int numberOfInvitesSet) {
        // The spinner text names the currency being claimed. Every outcome of the request below
        // hides it.
        showSpinner(Application.getContext().getString(R.string.invite_claiming_x_reward, Config.CURRENCY.getName()));
        final APIRequest request = new InvitationRewardRequest(inviteCreateResponse.getInviteCode(),
                numberOfInvitesSet).toAPIRequest();
        // Volley retry policy: a 5000 ms initial timeout, up to 5 retries, and a backoff
        // multiplier of 1. Each retry doubles the timeout, so the attempts wait 5, 10, 20, 40, 80
        // and 160 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1));
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<InvitationRewardResponse>(new TypeToken<APIResponse<InvitationRewardResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<InvitationRewardResponse> response) {
                hideSpinner();
                // Applies the commodity key, id and quantity returned by the server to the local
                // inventory, so the reward shows without a reload.
                InventoryLineItem inventoryItem = new InventoryLineItem();
                inventoryItem.setCommodityKey(response.getData().getCommodityKey());
                inventoryItem.setCommodityId(response.getData().getCommodityId());
                inventoryItem.setQuantity(response.getData().getQuantity());
                InventoryManager.getInstance().adjustLocalInventory(inventoryItem);
            }

            @Override
            public void onFailure(APIResponse<InvitationRewardResponse> response) {
                hideSpinner();
                SafeToast.show(R.string.invite_error_crediting, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable e) {
                hideSpinner();
                SafeToast.show(R.string.invite_error_crediting, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Provides a single header layout for every group. Each header shows the group string from
     * groupComparator, such as "A".
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProvider<String, View>() {
        @Override
        protected int[] defineLayouts() {
            return new int[]{
                    R.layout.home_gamelist_category_header
            };
        }

        @Override
        public int getLayout(String header) {
            return R.layout.home_gamelist_category_header;
        }

        @Override
        public View recycle(LayoutInflater inflater, @Nullable View existingView, ViewGroup parentView, String header) {
            // The superclass either reuses existingView or inflates the header layout. Only the
            // text is set here.
            View view = super.recycle(inflater, existingView, parentView, header);

            final TextView textView = (TextView)view.findViewById(R.id.headerText);
            textView.setText(header);

            return view;
        }
    };

    /**
     * Checked contacts always pass, so a search never hides a selection. Otherwise a contact
     * passes when any space-separated part of its lowercased name starts with the lowercased
     * query. For "Ann Lee" and the query "Le", the part "lee" matches. An empty query matches
     * every part, so every contact passes.
     */
    private FilterFunction<Contact> filterFunction = new FilterFunction<Contact>() {
        @Override
        public boolean filter(final Contact contact, final CharSequence constraint) {
            final Predicate<String> nameStartsWithS = new Predicate<String>() {
                @Override
                public boolean apply(String name) {
                    return name.startsWith(constraint.toString().toLowerCase());
                }
            };

            final Predicate<Contact> nameMatches = new Predicate<Contact>() {
                @Override
                public boolean apply(Contact friend) {
                    List<String> nameParts = Arrays.asList(friend.getName().toLowerCase().split(" "));
                    return FP.find(nameStartsWithS, nameParts) != null;
                }
            };

            // Checked state is looked up with the contact's hashCode as the list item id.
            return (contactListView.isItemCheckedById(contact.hashCode()) || nameMatches.apply(contact));
        }
    };
}
