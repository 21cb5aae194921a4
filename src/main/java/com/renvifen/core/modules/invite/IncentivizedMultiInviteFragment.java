/*
 * Lets the user pick contacts from the phone address book, from Facebook, or from both, and then
 * send them invitations, while a progress bar with ten milestone labels tracks how many are
 * checked against a target count. onCreateView binds the views and installs a search filter over a
 * first-letter index of Facebook names. onViewCreated reads the launching intent and Settings,
 * falls back to Facebook-only when SMS can't be sent, wires adapters and listeners, starts loading
 * contacts, and then builds the milestone labels before the tabs, because updateUi reads the
 * labels' tags. Selection lives in each contact's checked flag (and, for phone rows, the
 * ListView's checked positions), and updateUi recounts it after every change. Sending runs an SMS
 * invitation request and compose dialog first; in mixed mode it then runs a Facebook request whose
 * response triggers the Facebook post.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.FacebookRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.promo.PromoResponseActionIncentivizedInviteNames;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All state sits in fields filled during view creation; the two nested enums carry integer codes
 * that fromValue maps back to constants.
 */
public class IncentivizedMultiInviteFragment extends BaseFragment implements PromoResponseActionIncentivizedInviteNames {

    /**
     * Colour for the single milestone label whose range contains the current checked count;
     * updateUi resets the others to invitedOriginalColor.
     */
    private static final int INVITED_HIGHLIGHT_COLOR = Color.WHITE;
    private TabHost tabHost;
    private ListView phoneContactList;
    private ListView facebookContactList;
    private Button sendButton;
    private Button randomButton;
    private ImageButton facebookConnectButton;

    // incentive bar
    private ProgressBar inviteProgress;
    private FontTextView encourageText;
    private RelativeLayout incentiveBar;
    /**
     * The ten milestone labels in ascending order; each label's tag holds its integer threshold,
     * set in setupInviteProgress and read in updateUi.
     */
    private FontTextView[] invitedNText;
    /**
     * Taken from the first label before any highlighting happens, so updateUi can restore labels
     * that leave the highlighted range.
     */
    private int invitedOriginalColor;

    /**
     * Filled one contact at a time by contactRequestCallback; list index equals ListView row,
     * which setChecked and phoneContactListener rely on.
     */
    private ArrayList<Contact> phoneContacts = new ArrayList<Contact>();

    /**
     * Replaced as a whole when friendListContactListener receives a result, so the search index
     * must be rebuilt with it.
     */
    private ArrayList<Contact> facebookContacts = new ArrayList<Contact>();

    /**
     * Rebuilt on each SMS send and read again by the compose dialog's accept handler, so the SMS
     * goes to the same set the request was built from.
     */
    private ArrayList<Contact> invitees = new ArrayList<Contact>();
    /**
     * Maps the first character of each lowercase name word to the contacts having such a word; a
     * contact sits at most once per bucket but can appear in several buckets.
     */
    private Map<String, List<Contact>> searchableContacts = new HashMap<>();
    /**
     * Filled by sendForFacebook and read later by facebookResponseHandler for the post and its
     * analytics count, so it must stay unchanged between request and response.
     */
    private ArrayList<String> facebookUids = new ArrayList<>();
    private ContactAdapter phoneAdapter;
    private BuddyListAdapter facebookAdapter;
    private String[] encouragements;
    private FacebookHelper facebookHelper = FacebookHelper.getInstance();

    private FontTextView invited1Text;
    private FontTextView invited2Text;
    private FontTextView invited3Text;
    private FontTextView invited4Text;
    private FontTextView invited5Text;
    private FontTextView invited6Text;
    private FontTextView invited7Text;
    private FontTextView invited8Text;
    private FontTextView invited9Text;
    private FontTextView invited10Text;
    private EditText friendSearch;

    /**
     * Overwritten in onViewCreated from the intent; getStringExtra yields null when the extra is
     * absent.
     */
    private String promoId = "";

    private String offerCode = "DAC62AEA-C6A1-4E09-B461-296CFB3974A3";

    /**
     * Integer codes are 1, 3 and 5; fromValue scans every constant, so fromValue(3) gives FACEBOOK
     * and fromValue(2) throws IllegalArgumentException.
     */
    public enum InviteType {
        SMS(1) , FACEBOOK(3), SMS_AND_FACEBOOK(5);
        private int value;

        InviteType(int value) {
            this.value = value;
        }

        public static InviteType fromValue(int value) throws IllegalArgumentException {
            for (InviteType it : values()) {
                if (it.value == value) {
                    return it;
                }
            }
            throw new IllegalArgumentException(String.format("Invalid InviteType value %d", value));
        }
    }

    /**
     * Codes run 0 to 4; fromValue does a linear scan and throws for any other value, for example
     * 5.
     */
    public enum CreditType {
        NONE(0), BATCH_INVITE_SEND(1), PER_INVITE_SEND(2), PER_INVITE_SIGNUP(3), PER_INVITE_SEND_AND_PER_INVITE_SIGNUP(4);
        private int value;

        CreditType(int value) {
            this.value = value;
        }

        public static CreditType fromValue(int value) throws IllegalArgumentException {
            for (CreditType ct : values()) {
                if (ct.value == value) {
                    return ct;
                }
            }
            throw new IllegalArgumentException(String.format("Invalid CreditType value %d", value));
        }
    }

    /**
     * Read from Settings in onViewCreated with defaults of false, 1 and 5.
     */
    private boolean creditOnInvite;
    private int creditOnInviteAmount;
    private boolean inviteAllEnabled;
    private boolean uploadAddressBookEnabled;

    /**
     * Defaults to Unknown and is reset to Unknown when the intent carries none, so the analytics
     * calls can always call name() on it.
     */
    private InviteContext inviteContext = InviteContext.Unknown;
    private String currencyName;
    private int rewardCommodityId;
    private int rewardQuantity;
    private int rewardQuantityPerInvite;
    private boolean tooltipEnabled;

    /**
     * Target number of invites: the progress bar maximum, the basis for the milestone thresholds
     * and the size of a random selection; an inviteCount intent extra overrides it.
     */
    private int inviteCount = 50;
    private int playCount;


    /**
     * Defaults kept when the intent carries no inviteCreditType or inviteType extra.
     */
    private CreditType inviteCreditType = CreditType.PER_INVITE_SEND;
    private InviteType inviteType = InviteType.SMS;

    private int inviteFBReward;

    private TextView facebookTab;
    private TextView smsTab;
    private TabWidget tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching on every device, so inflate returns the layout
        // root rather than container.
        View view;
        if (Config.isLargeTablet()) {
            view = inflater.inflate(R.layout.incentivized_multi_invite_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.incentivized_multi_invite_fragment, container, false);
        }
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabs = (TabWidget) tabHost.findViewById(android.R.id.tabs);

        phoneContactList = (ListView) view.findViewById(R.id.phoneContactList);
        facebookContactList = (ListView) view.findViewById(R.id.contactList);
        sendButton = (Button) view.findViewById(R.id.sendButton);
        randomButton = (Button) view.findViewById(R.id.randomButton);
        facebookConnectButton = (ImageButton) view.findViewById(R.id.facebookButton);
        encourageText = (FontTextView) view.findViewById(R.id.encourageText);
        inviteProgress = (ProgressBar) view.findViewById(R.id.inviteProgress);
        incentiveBar = (RelativeLayout) view.findViewById(R.id.incentiveBar);
        invited1Text = (FontTextView) view.findViewById(R.id.invited1Text);
        invited2Text = (FontTextView) view.findViewById(R.id.invited2Text);
        invited3Text = (FontTextView) view.findViewById(R.id.invited3Text);
        invited4Text = (FontTextView) view.findViewById(R.id.invited4Text);
        invited5Text = (FontTextView) view.findViewById(R.id.invited5Text);
        invited6Text = (FontTextView) view.findViewById(R.id.invited6Text);
        invited7Text = (FontTextView) view.findViewById(R.id.invited7Text);
        invited8Text = (FontTextView) view.findViewById(R.id.invited8Text);
        invited9Text = (FontTextView) view.findViewById(R.id.invited9Text);
        invited10Text = (FontTextView) view.findViewById(R.id.invited10Text);

        friendSearch = (EditText) view.findViewById(R.id.friendSearch);
        // Filters only the Facebook list; the phone list is never filtered.
        friendSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    final Activity activity = getActivity();
                    if (s.length() > 0) {
                        // Only the bucket for the first typed character is scanned; typing "jo"
                        // reads bucket "j" and keeps contacts with any word starting "jo", so
                        // "Mary Jones" matches through "jones".
                        List<Contact> tempList = searchableContacts.get("" + s.toString().toLowerCase().charAt(0));
                        // No bucket for that letter gives an empty result, so the list shows
                        // nothing.
                        if(tempList == null){
                            tempList = new ArrayList<>();
                        }
                        List<Contact> results = new ArrayList<>();
                        for(Contact friend : tempList){
                            String[] names = friend.getName().toLowerCase().split(" ");
                            for(String name : names){
                                if (name.startsWith(s.toString().toLowerCase())) {
                                    results.add(friend);
                                    // Stops at the first matching word so a contact is added only
                                    // once.
                                    break;
                                }
                            }
                        }
                        final List<Contact> contacts = results;
                        if (activity != null) {
                            // runOnUiThread runs the block at once when already on the UI thread,
                            // which is where text-change callbacks arrive.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (facebookAdapter != null) {
                                        facebookAdapter.populate(contacts, false, true);
                                    }
                                }
                            });
                        }
                    } else {
                        // Clearing the search text restores the full Facebook list.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    facebookAdapter.populate(facebookContacts, false, true);
                                    facebookAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Order must match the ascending thresholds: setupInviteProgress assigns tags by index and
        // updateUi compares each label with the next.
        invitedNText = new FontTextView[]{invited1Text, invited2Text, invited3Text, invited4Text, invited5Text, invited6Text, invited7Text, invited8Text, invited9Text, invited10Text};
        invitedOriginalColor = invited1Text.getCurrentTextColor();

        creditOnInvite = Settings.getBoolean("invite_fb_credit_on_invite", false);
        creditOnInviteAmount = Settings.getInt("invite_fb_request_reward", 1);
        inviteFBReward = Settings.getInt("invite_fb_reward", 5);

        Intent intent = getActivity().getIntent();
        // Each intent extra falls back to the field's current value, so the field initialisers act
        // as defaults when the extra is missing.
        inviteContext = (InviteContext) intent.getSerializableExtra("inviteContext");

        if (inviteContext == null) {
            inviteContext = InviteContext.Unknown;
        }
        inviteCount = intent.getIntExtra("inviteCount", inviteCount);
        playCount = intent.getIntExtra("playCount", playCount);
        rewardCommodityId = intent.getIntExtra("rewardCommodityId", rewardCommodityId);
        rewardQuantity = intent.getIntExtra("rewardQuantity", rewardQuantity);
        // Comes from Settings, not the intent, and feeds the encouragement text.
        rewardQuantityPerInvite = Settings.getMutableInt(R.integer.multi_invite_reward_quantity_per_invite);
        tooltipEnabled = intent.getBooleanExtra("tooltipEnabled", tooltipEnabled);
        uploadAddressBookEnabled = intent.getBooleanExtra("uploadAddressBookEnabled", uploadAddressBookEnabled);
        promoId = intent.getStringExtra("promoId");

        boolean disableIncentives = intent.getBooleanExtra("disableIncentives", false);
        if (disableIncentives) {
            // disable incentive bar
            incentiveBar.setVisibility(View.GONE);
        }

        InviteType inviteParamInviteType = (InviteType) intent.getSerializableExtra("inviteType");
        if (inviteParamInviteType != null) {
            inviteType = inviteParamInviteType;
        }

        CreditType inviteParamCreditType = (CreditType) intent.getSerializableExtra("inviteCreditType");
        if (inviteParamCreditType != null) {
            inviteCreditType = inviteParamCreditType;
        }

        encouragements = Application.getContext().getResources().getStringArray(R.array.encouragements);

        // Without SMS support, SMS and mixed modes become Facebook-only. This must run before the
        // isSms and isFacebook checks below, since those decide which adapters are built.
        if (!InviteHelper.canSendSMS()) {
            switch (inviteType) {
                case SMS:
                case SMS_AND_FACEBOOK:
                    inviteType = InviteType.FACEBOOK;

                    break;
            }
        }


        // Configure contact list
        if (isSms()) {
            // Adapter and listener are set up only in SMS-capable modes; in Facebook-only mode
            // phoneAdapter stays null.
            inviteAllEnabled = Settings.getBoolean("upload_address_book_enabled", false);
            phoneAdapter = new ContactAdapter(phoneContacts, ContactAdapter.Type.CHECKABLE);
            phoneContactList.setAdapter(phoneAdapter);
            phoneContactList.setFastScrollEnabled(true);
            phoneContactList.setOnItemClickListener(phoneContactListener);
            // Multiple-choice mode makes the ListView track checked rows, which sendForSms reads
            // through getCheckedItemPositions.
            phoneContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        if (isFacebook()) {
            facebookAdapter = new BuddyListAdapter(getActivity());
            facebookContactList.setAdapter(facebookAdapter);
            facebookContactList.setFastScrollEnabled(true);
            facebookContactList.setOnItemClickListener(facebookContactListener);
            // The connect button starts the Facebook login flow in facebookListener.
            facebookConnectButton.setOnClickListener(facebookListener);


        }
        sendButton.setOnClickListener(sendListener);


        // Random button handler
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (inviteType) {
                    case SMS:
                        processRandom(phoneContacts, inviteCount);
                        break;
                    case SMS_AND_FACEBOOK:
                        int inviteCountPlus1FB = 0;
                        int inviteCountPlus1SMS = 0;
                        // An odd target gives the spare pick to the larger list; inviteCount 5
                        // with 50 Facebook and 20 phone contacts selects 3 Facebook and 2 phone
                        // contacts.
                        if ((inviteCount & 1) > 0) {
                            // Select more FB than SMS if more FB contacts than SMS contacts
                            if (facebookContacts.size() > phoneContacts.size()) {
                                inviteCountPlus1FB = 1;
                            } else {
                                inviteCountPlus1SMS = 1;
                            }
                        }
                        processRandom(facebookContacts, inviteCountPlus1FB + (inviteCount >> 1));
                        processRandom(phoneContacts, inviteCountPlus1SMS + (inviteCount >> 1));
                        break;
                    case FACEBOOK:
                        processRandom(facebookContacts, inviteCount);
                        break;
                }
                // Refreshes the count, the milestone highlight and the button texts after the
                // selection changes.
                updateUi();
            }
        });

        // A signed-in Facebook session loads friends at once; otherwise the connect button
        // replaces the list until login succeeds.
        if (isFacebook()) {
            if (facebookHelper.isAuthenticated()) {
                loadFacebookFriends();
            } else {
                facebookConnectButton.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.GONE);
            }
        } else {
            facebookConnectButton.setVisibility(View.GONE);
            facebookContactList.setVisibility(View.GONE);
        }
        if (isSms()) {
            // Phone contacts arrive one by one through contactRequestCallback.
            ContactManager.getPhoneContacts(getActivity(), contactRequestCallback);
        }

        // Must precede setupTabs, which calls updateUi; updateUi casts each label's tag to Integer
        // and needs the tags set here.
        setupInviteProgress();

        setupTabs();

    }

    /**
     * Clears a list that has anything checked; selects count random contacts only when nothing in
     * it is checked.
     */
    private void processRandom(ArrayList<Contact> contacts, int count) {
        int checked = getCheckedCount(contacts);
        if (checked > 0) { // deselect all instead

            setCheckedAll(contacts, false);
        } else {
            setCheckedRandom(contacts, count);
        }
    }

    /**
     * Friend list helper methods
     */
    private void loadFacebookFriends() {
        // The spinner stays up until friendListContactListener or friendListResponseHandler hides
        // it; the list switch and the fetch run together on the UI thread.
        showSpinner();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookContactList.setVisibility(View.VISIBLE);
                facebookConnectButton.setVisibility(View.GONE);
                ContactManager.getInstance().fetchFacebookContacts(friendListContactListener, friendListResponseHandler);
            }
        });
    }

    private void setupTabs() {
        // setup must run before addTab when the TabHost isn't hosted by a TabActivity.
        tabHost.setup();

        facebookTab = new TextView(getActivity());
        facebookTab.setText("Facebook");
        facebookTab.setTextColor(Color.parseColor("#333333"));
        facebookTab.setBackgroundResource(R.drawable.tab_background);
        facebookTab.setGravity(Gravity.CENTER);
        facebookTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        // Tab 0 is Facebook (content tab1), tab 1 is the address book (content tab2); the other
        // handlers depend on these indexes.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Facebook tab");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(facebookTab);
        tabHost.addTab(spec1);

        smsTab = new TextView(getActivity());
        smsTab.setText("Address Book");
        smsTab.setTextColor(Color.parseColor("#333333"));
        smsTab.setBackgroundResource(R.drawable.tab_background);
        smsTab.setGravity(Gravity.CENTER);
        smsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("SMS tab");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(smsTab);
        tabHost.addTab(spec2);

        // SMS-only and Facebook-only hide the tab strip and show a single list; mixed mode shows
        // both tabs and opens on Facebook.
        switch (inviteType) {
            case SMS:
                tabs.setVisibility(View.GONE);
                phoneContactList.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.GONE);
                tabHost.setCurrentTab(1);
                break;
            case SMS_AND_FACEBOOK:
                tabs.setVisibility(View.VISIBLE);
                phoneContactList.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                break;
            case FACEBOOK:
                tabs.setVisibility(View.GONE);
                phoneContactList.setVisibility(View.GONE);
                facebookContactList.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                break;
        }

        updateUi();

        // The listener is attached after the first setCurrentTab, so it doesn't fire for the
        // initial selection.
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Hides the send button on the Facebook tab; on the address-book tab it shows it, and dims and
     * disables it with a toast when the device can't send SMS.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabid) {
            // our little onTabChangeHandler
            if (tabHost.getCurrentTab() == 0) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);

                if (!InviteHelper.canSendSMS()) {
                    sendButton.getBackground().setAlpha(70);
                    sendButton.setEnabled(false);
                    Toast.makeText(Application.getContext(), R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT).show();
                }

            }
        }
    };


    /**
     * Counts contacts whose checked flag is set; an empty list gives 0.
     */
    private int getCheckedCount(ArrayList<Contact> list) {
        int count = 0;
        for (Contact contact : list) {
            if (contact.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Passes a running index as the row position, so list order must match row order.
     */
    private void setCheckedAll(ArrayList<Contact> list, boolean isChecked) {
        int i = 0;
        for (Contact contact : list) {
            setChecked(i++, contact, isChecked);
        }
    }

    /**
     * isAssignableFrom is true when the contact's runtime class is the named class or a supertype
     * of it. Phone rows also update the ListView's checked state, which sendForSms reads instead
     * of the flags.
     */
    private void setChecked(int position, Contact contact, boolean isChecked) {
        contact.setChecked(isChecked);
        if (contact.getClass().isAssignableFrom(FacebookContact.class)) {
            facebookAdapter.notifyDataSetChanged();
        }
        if (contact.getClass().isAssignableFrom(PhoneContact.class)) {
            phoneContactList.setItemChecked(position, isChecked);
            phoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A count at or above the size checks everything, so an empty list with count 0 does nothing.
     * Otherwise it clears all, then draws random indexes and retries already-checked ones until
     * exactly count new contacts are checked, for example 3 of 10.
     */
    private void setCheckedRandom(ArrayList<Contact> contacts, int count) {
        if (count >= contacts.size()) {
            setCheckedAll(contacts, true);
        } else {
            setCheckedAll(contacts, false);
            Random random = new Random();
            int i;
            while (count > 0) {
                i = random.nextInt(contacts.size());
                Contact c = contacts.get(i);
                if (!c.isChecked()) {
                    setChecked(i, c, true);
                    count--;
                }
            }
        }
    }

    /**
     * Threshold i is round((i + 1) / 10 × inviteCount). A target of 20 gives 2, 4 … 20. A target
     * of 5 gives 1, 1, 2, 2 … 5, and each duplicate blanks the earlier label, so only every second
     * label shows a number.
     */
    private void setupInviteProgress() {
        inviteProgress.setMax(inviteCount);
        float increment = invitedNText.length;
        float target = inviteCount;
        String lastEntry = null;
        float count;
        for (int i = 0; i < invitedNText.length; i++) {
            count = (i + 1);
            int tagNumber = Math.round((count / increment) * target);
            invitedNText[i].setTag(tagNumber);
            String stringTagNumber = String.valueOf(invitedNText[i].getTag());
            invitedNText[i].setText(String.valueOf(invitedNText[i].getTag()));
            if (lastEntry != null && stringTagNumber.equals(lastEntry)) {
                invitedNText[i - 1].setText("");
            }
            lastEntry = stringTagNumber;
        }
        // The text shows the per-invite reward from Settings, with the currency name chosen for
        // that quantity.
        encourageText.setText(String.format("%d %s per friend that joins!", rewardQuantityPerInvite, Config.CURRENCY.getName(rewardQuantityPerInvite)));
    }

    /**
     * Mixed mode sums both lists. The send button shows only when at least one contact is checked.
     */
    private void updateUi() {
        int inviteNum = 0;
        switch (inviteType) {
            case SMS:
                inviteNum = getCheckedCount(phoneContacts);
                break;
            case FACEBOOK:
                inviteNum = getCheckedCount(facebookContacts);
                break;
            default:
                inviteNum = getCheckedCount(phoneContacts) + getCheckedCount(facebookContacts);
        }
        if (inviteNum > 0) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        // Label i is highlighted when the count falls in [its tag, the next tag), and the last
        // label when the count reaches its tag. With target 50 and 12 checked, only label 10
        // lights up. A blanked duplicate has an empty range and never lights up.
        for (int i = 0; i < invitedNText.length; i++) {
            int tagNumber = (Integer) invitedNText[i].getTag();
            if (i == invitedNText.length - 1) {
                invitedNText[i].setTextColor(inviteNum < tagNumber ? invitedOriginalColor : INVITED_HIGHLIGHT_COLOR);
            } else {
                int nextTagNumber = (Integer) invitedNText[i + 1].getTag();
                invitedNText[i].setTextColor(inviteNum >= tagNumber && inviteNum < nextTagNumber ? INVITED_HIGHLIGHT_COLOR : invitedOriginalColor);
            }
        }
        inviteProgress.setProgress(inviteNum);
        // The button text matches processRandom: with anything checked, a press clears; otherwise
        // it selects inviteCount contacts.
        if (inviteNum > 0) {
            randomButton.setText("Clear All");
        } else {
            randomButton.setText(String.format("Select %d", inviteCount));
        }
    }

    private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {
    }) {
        @Override
        public void onSuccess(int statusCode, APIResponse<FriendListResponse> response) {
            // friends arrive through friendListContactListener
        }

        // Only the error code 2005 switches back to the connect button with a toast; any other
        // failure just hides the spinner.
        @Override
        public void onFailure(APIResponse<FriendListResponse> response) {
            hideSpinner();
            if(response.getError() != null && response.getError().getCode() == 2005) {
                facebookConnectButton.setVisibility(View.VISIBLE);
                facebookContactList.setVisibility(View.GONE);
                Toast.makeText(Application.getContext(), R.string.invite_fb_load_problem, Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onError(Throwable error) {
            hideSpinner();
        }
    };

    /**
     * A null result only hides the spinner and keeps the previous list. The cast requires an
     * ArrayList result, and the index is rebuilt from scratch to match the new list.
     */
    private final ContactManager.ContactListener friendListContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactsLoaded(List<? extends Contact> result) {
            if (result == null) {
                hideSpinner();
                return;
            }

            facebookContacts = (ArrayList<Contact>) result;
            searchableContacts.clear();
            for (Contact contact : facebookContacts) {
                // Empty words from repeated spaces are skipped. "Ann Adams" lands in bucket "a"
                // once, and "Bob Smith" in both "b" and "s".
                for (String name : contact.getName().toLowerCase().split(" ")) {
                    if (name != null && name.length() > 0) {
                        List<Contact> tempList;
                        if (searchableContacts.containsKey("" + name.charAt(0))) {
                            tempList = searchableContacts.get("" + name.charAt(0));
                        } else {
                            tempList = new ArrayList<>();
                        }
                        if (!tempList.contains(contact)) {
                            tempList.add(contact);
                            searchableContacts.put("" + name.charAt(0), tempList);
                        }
                    }
                }
            }
            facebookAdapter.populate(facebookContacts, false, true);
            hideSpinner();
        }
    };

    /**
     * Duplicates are dropped through contains, which uses PhoneContact equality. Redraws happen
     * every fifth new contact, so with 12 contacts the list refreshes at 5 and 10, and onComplete
     * shows the last two.
     */
    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {

        @Override
        public void onContact(PhoneContact contact) {
            if (!phoneContacts.contains(contact)) {
                phoneContacts.add(contact);
                if (phoneContacts.size() % 5 == 0) {
                    phoneAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onComplete() {
            phoneAdapter.notifyDataSetChanged();
        }

    };

    private final AdapterView.OnItemClickListener phoneContactListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row position indexes phoneContacts directly, because the phone list is never
            // filtered.
            PhoneContact item = (PhoneContact) phoneContacts.get(i);
            boolean checked = !item.isChecked();

            setChecked(i, item, checked);
            updateUi();
        }
    };

    private final AdapterView.OnItemClickListener facebookContactListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item is taken from the adapter, so the position matches the possibly filtered
            // list on screen.
            FacebookContact item = (FacebookContact) facebookAdapter.getItem(i);
            if (item.getUserId() != -1) {
                return;  // already a registered user
            }

            boolean checked = !item.isChecked();
            setChecked(i, item, checked);
            updateUi();
        }
    };

    private View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Login success stores the token and id in Preferences and updates the user with the
            // token before loading friends. Failure or cancel switches to the address-book tab;
            // every path except a successful update hides the spinner.
            showSpinner();
            facebookHelper.login(getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                @Override
                public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                    Bundle fbCredentials = new Bundle();
                    fbCredentials.putString("facebookAccessToken", credentials.getToken());
                    fbCredentials.putString("facebookId", credentials.getUserId());
                    Preferences.set(Application.getContext(), fbCredentials);

                    UserUpdateRequest request = new UserUpdateRequest(prefs.getUserId());
                    request.setFacebookAccessToken(credentials.getToken());
                    request.setFacebookTimelineEnabled(true);
                    UserController.updateUser(request, new UserController.UpdateListener() {
                        @Override
                        public void onSuccess() {
                            loadFacebookFriends();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hideSpinner();
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Application.getContext(), R.string.invite_fb_load_problem, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                }
            }, new Authentication.OnAuthenticationFailureListener() {
                @Override
                public void onAuthenticationFailure(final String message) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabHost.setCurrentTab(1);
                                Toast.makeText(Application.getContext(), message, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                    hideSpinner();
                }
            }, new Authentication.OnAuthenticationCancelledListener() {
                @Override
                public void onAuthenticationCancelled() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabHost.setCurrentTab(1);
                            }
                        });
                    }
                    hideSpinner();
                }
            });
        }
    };


    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Facebook-only goes straight to the Facebook request. SMS and mixed modes start with
            // the SMS path, and mixed mode continues to Facebook after the compose dialog closes.
            switch (inviteType) {
                case FACEBOOK:
                    sendForFacebook();
                    break;
                case SMS:
                case SMS_AND_FACEBOOK:
                default:
                    sendForSms();
            }
        }
    };

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationCreateHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
    }) {
        @Override
        public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {
            // Missing data ends the flow here: no dialog opens and the activity stays open.
            hideSpinner();
            final InvitationCreateResponse invitationCreateResponse = response.getData();
            if (invitationCreateResponse == null) {
                return;
            }
            Application.getAnalytics().log(Analytics.NEW_invite_sms_created);
            final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
            // Accepting sends the possibly edited message to the invitees gathered in sendForSms;
            // both accept and cancel then go on to Facebook in mixed mode or finish the activity.
            composeDialog.setListener(new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
                @Override
                public void onAccept(LimitedTextComposeDialog dialog, String message) {
                    InviteHelper.dispatchSMS(invitees, message);
                    composeDialog.dismiss();
                    Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
                            .put("count", invitees.size())
                            .put("medium", InviteMedium.SMS.toInteger())
                            .put("incentivised", true)
                            .put("context", inviteContext.name())
                    );

                    Toast.makeText(Application.getContext(), R.string.invite_sent, Toast.LENGTH_SHORT).show();

                    if (isFacebook()) {
                        sendForFacebook();

                    } else {
                        try {
                            // getCheckedActivity throws FragmentException when no activity is
                            // available; finishing is then skipped.
                            getCheckedActivity().finish();
                        } catch (FragmentException e) {
                            // ignore.
                        }

                    }

                }

                @Override
                public void onCancel(LimitedTextComposeDialog dialog) {
                    Application.getAnalytics().log(Analytics.NEW_invite_sms_cancel);
                    composeDialog.dismiss();

                    if (isFacebook()) {
                        sendForFacebook();

                    } else {
                        try {
                            getCheckedActivity().finish();
                        } catch (FragmentException e) {
                            // ignore.
                        }
                    }
                }
            });
            composeDialog.setCharacterLimit(0);
            composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
            // The dialog starts with the message returned by the server and shows how many people
            // will receive it.
            composeDialog.setBody(invitationCreateResponse.getMessage());
            composeDialog.setNumberOfRecipients(invitees.size());
            composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");

        }
    };

    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> facebookResponseHandler = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
    }) {
        @Override
        public void onSuccess(int statusCode, APIResponse<InvitationCreateResponse> response) {

            // With no Facebook uids collected, the response is ignored and the activity stays
            // open.
            if (facebookUids.size() > 0) {

                if (response == null) {
                    return;
                }

                InvitationCreateResponse invitationCreateResponse = response.getData();
                if (invitationCreateResponse == null) {
                    return;
                }

                try {
                    // Posts the server message to the collected uids. Success and failure both
                    // finish the activity, except on large tablets.
                    facebookHelper.post(getCheckedActivity(), invitationCreateResponse.getMessage(), facebookUids, new Posting.OnPostSuccessListener() {
                        @Override
                        public void onPostSuccess() {
                            Preferences.getInstance();
                            Application.getAnalytics().log(Analytics.FB_invite_sent, new Params()
                                    .put("count", facebookUids.size())
                                    .put("medium", InviteMedium.FACEBOOK_REQUEST.toInteger())
                                    .put("incentivised", true)
                                    .put("context", inviteContext.name()));


                            Toast.makeText(Application.getContext(), "Invitation sent", Toast.LENGTH_SHORT).show();
                            // only finish if it's not a large tablet
                            if (!Config.isLargeTablet()) {
                                try {
                                    getCheckedActivity().finish();
                                } catch (FragmentException e) {
                                    // ignore.
                                }
                            }
                        }
                    }, new Posting.OnPostFailureListener() {
                        @Override
                        public void onPostFailure() {
                            Toast.makeText(Application.getContext(), "No Invitations sent", Toast.LENGTH_SHORT).show();
                            // only finish if it's not a large tablet
                            if (!Config.isLargeTablet()) {
                                try {
                                    getCheckedActivity().finish();
                                } catch (FragmentException e) {
                                    // ignore.
                                }
                            }
                        }
                    }, ViralityManager.PostContext.BULK_INVITE_MAIN_MENU);

                } catch (FragmentException e) {
                }
            }
        }
    };

    private void sendForFacebook() {
        // Returns immediately unless the mode includes Facebook, so SMS-only sends never reach it.
        if (!isFacebook()) {
            return;
        }
        facebookUids.clear();
        // Every entry is cast to FacebookContact, and only checked ones are collected; the request
        // is sent even when none are checked.
        for (Contact c : facebookContacts) {
            FacebookContact contact = (FacebookContact) c;
            if (contact.isChecked()) {
                facebookUids.add(String.valueOf(contact.getFacebookUid()));
            }
        }

        APIAsyncClient.run(new FacebookRequest(facebookUids).toAPIRequest(), facebookResponseHandler);
    }

    private void sendForSms() {
        // Returns immediately unless the mode includes SMS.
        if (!isSms()) {
            return;
        }

        invitees = new ArrayList<>();
        // Selection comes from the ListView's checked positions, not from the contact flags, and
        // unchecked positions can appear with a false value, hence the valueAt test.
        SparseBooleanArray items = phoneContactList.getCheckedItemPositions();
        if (items == null) {
            Toast.makeText(Application.getContext(), "Select at least 1 person to invite", Toast.LENGTH_LONG).show();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            if (items.valueAt(i)) {
                PhoneContact item = (PhoneContact) phoneContacts.get(id);
                // Each selected contact goes through InviteHelper.findEmail before it is added to
                // the invitee list.
                InviteHelper.findEmail(item);

                invitees.add(item);
            }
        }

        if (invitees.size() < 1) {
            // In the mixed mode, Facebook friends checked without any phone contact are still
            // invited.
            if (isFacebook() && getCheckedCount(facebookContacts) > 0) {
                sendForFacebook();
                return;
            }

            Toast.makeText(Application.getContext(), "Select at least 1 person to invite", Toast.LENGTH_LONG).show();
            return;
        }

        // Tells the server who is being invited; invitationCreateHandler then opens the compose
        // dialog.
        InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), Invitee.fromContactList(invitees));
        showSpinner();
        APIAsyncClient.run(request.toAPIRequest(), invitationCreateHandler);


    }


    /**
     * Navigates explicitly instead of popping the back stack, and returns true so the caller
     * treats the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        String action = "newGameMenu.VIEW";
        Activity activity = getActivity();
        if (activity != null) {
            Intent i = activity.getIntent();
            if (i != null && i.getIntExtra("return.action", 0) == 100) { // Return to home screen
                action = "home.VIEW";
            }
        }
        startActivity(new Intents.Builder(action).toIntent());
        getActivity().finish();
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        return true;
    }

    /**
     * Mixed mode counts as both SMS and Facebook in these checks.
     */
    private boolean isSms() {
        return inviteType == InviteType.SMS || inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    private boolean isFacebook() {
        return inviteType == InviteType.FACEBOOK || inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    // unused
    private boolean isAll() {
        return inviteType == InviteType.SMS_AND_FACEBOOK;
    }

    /**
     * Setting the text fires the search watcher, so the Facebook list is refiltered; the cursor
     * then moves to the end. The method does nothing before the view exists.
     */
    public void restoreText(String curText) {
        if (friendSearch != null) {
            friendSearch.setText(curText);
            friendSearch.setSelection(friendSearch.getText().length());
        }
    }

    /**
     * New intents are ignored; all settings come from the launching intent read in onViewCreated.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
