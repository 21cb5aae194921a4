package com.renvifen.core.modules.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.InstalledApps;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.core.widgets.ScalingTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncentivizedInviteFragment extends BaseFragment {
    private static final String TAG = IncentivizedInviteFragment.class.getCanonicalName();

    private static final int GRAY = Color.DKGRAY;
    private static final int WHITE = Color.WHITE;

    private ImageButton sendButton;
    private ProgressBar progressBar;
    private TextView encourageText;
    private Button inviteAllButton;
    private boolean inviteAll = false;
    private int numInvitedContacts = 0;
    private ListView contactList;
    private ContactAdapter adapter;
    private ScalingTextView rollsReceived;
    private RelativeLayout overlay;
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private List<Contact> invitees = new ArrayList<Contact>();
    private List<Contact> disabledContacts = new ArrayList<Contact>();

    private int playCount;
    private int inviteCreditType;
    private int rewardCommodityId;
    private int rewardQuantity;
    private int rewardQuantityPerInvite;
    private int inviteCount;
    private String message;
    private ImageButton continueButton;

    private int[] numberIds = new int[]{
            R.id.invited1Text,
            R.id.invited2Text,
            R.id.invited3Text,
            R.id.invited4Text,
            R.id.invited5Text,
            R.id.invited6Text,
            R.id.invited7Text,
            R.id.invited8Text,
            R.id.invited9Text,
            R.id.invited10Text
    };

    private TextView[] numbers = new TextView[10];

    private boolean inviteAllEnabled = Settings.getBoolean("upload_address_book_enabled", false);
    private boolean uploadAddressBookEnabled;
    private boolean tooltipEnabled;
    private final View.OnClickListener inviteAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inviteAll = !inviteAll;
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                if (contact.isInvited()) continue;
                contactList.setItemChecked(i + 1, inviteAll);
                contact.setChecked(inviteAll);
            }
            if (inviteAll) {
                inviteAllButton.setText(getString(R.string.deselect_all));
                sendButton.setEnabled(true);
                sendButton.setAlpha(255);
            } else {
                int potentialInvites = countPotentialInvitees();
                inviteAllButton.setText(Application.getContext().getString(R.string.invite_all_for_int_str, potentialInvites, Config.CURRENCY.getName(potentialInvites)));
                if (!InviteHelper.canSendSMS()) {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(70);
                }
            }
            adapter.notifyDataSetChanged();
            updateProgress();
        }
    };
    private final View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            invitees = new ArrayList<Contact>();
            SparseBooleanArray checked = contactList.getCheckedItemPositions();

            if (checked == null || countInvitees() < 5) {
                Toast.makeText(Application.getContext(), R.string.invite_select_at_least_five, Toast.LENGTH_LONG).show();
                return;
            }

            for (int i = 0; i < checked.size(); i++) {
                int position = checked.keyAt(i);

                if (checked.valueAt(i)) {
                    PhoneContact contact = (PhoneContact) contacts.get(position - contactList.getHeaderViewsCount());
                    InviteHelper.findEmail(contact);
                    invitees.add(contact);
                }
            }

            if (inviteAll) {
                promptName();
            } else {
                sendInvitations(null);
            }
        }
    };

    private final PhoneContact.ContactCallback contactRequestCallback = new PhoneContact.ContactCallback() {
        @Override
        public void onContact(PhoneContact contact) {
            if (contacts.contains(contact)) return;

            if(disabledContacts.contains(contact)){
                contact.setInvited(true);
            }

            contacts.add(contact);
            if (contacts.size() % 5 == 0) adapter.notifyDataSetChanged();
        }

        @Override
        public void onComplete() {
            if (contacts.size() == 0) {
                Toast.makeText(Application.getContext(), R.string.invite_no_contacts, Toast.LENGTH_LONG).show();
            }

            adapter.notifyDataSetChanged();

            if (inviteAllEnabled) {
                int potentialInvites = countPotentialInvitees();
                if (potentialInvites <= 0) potentialInvites = 0;
                if (potentialInvites == 0) {
                    inviteAllButton.setEnabled(false);
                } else {
                    inviteAllButton.setEnabled(true);
                }
                inviteAllButton.setText(Application.getContext().getString(R.string.invite_all_for_int_str, potentialInvites, Config.CURRENCY.getName(potentialInvites)));
                adapter.notifyDataSetChanged();
            }
        }
    };
    private final AdapterView.OnItemClickListener contactListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (inviteAll) {
                contactList.setItemChecked(position, true);
                return;
            }
            PhoneContact contact = (PhoneContact) contacts.get(position - contactList.getHeaderViewsCount());
            if (contact.isInvited()) {
                contactList.setItemChecked(position, false);
                return;
            }
            contactList.setItemChecked(position, !contact.isChecked());
            contact.setChecked(contactList.isItemChecked(position));
            updateProgress();
        }
    };
    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
            overlay.setVisibility(View.GONE);
        }
    };
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationRequestListener = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {
    }) {
        @Override
        public void onSuccess(APIResponse<InvitationCreateResponse> response) {
            IncentivizedInviteFragment.hideSpinner();
            if (inviteAll) {
                creditBonus(response.getData().getQuantity(), response.getData().getCommodityKey());
            } else {
                String inviteCode = response.getData().getInviteCode();
                sendSMS(response.getData().getMessage(), inviteCode);
            }
        }

        @Override
        public void onFailure(APIResponse<InvitationCreateResponse> response) {
            IncentivizedInviteFragment.hideSpinner();
            Toast.makeText(Application.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(Throwable error) {
            IncentivizedInviteFragment.hideSpinner();
        }
    };
    private TypedAsyncHttpResponseHandler<InvitationRewardResponse> rewardRequestListener = new TypedAsyncHttpResponseHandler<InvitationRewardResponse>(new TypeToken<APIResponse<InvitationRewardResponse>>() {
    }) {

        @Override
        public void onSuccess(APIResponse<InvitationRewardResponse> response) {
            IncentivizedInviteFragment.hideSpinner();

            if (response != null) {
                InvitationRewardResponse rewardResponse = response.getData();
                if (rewardResponse != null) {
                    if (rewardResponse.getCommodityKey() != null) {
                        creditBonus(rewardResponse.getQuantity(), rewardResponse.getCommodityKey());
                    } else {
                        creditBonus(rewardResponse.getQuantity(), rewardResponse.getCommodityId());
                    }
                }
            }
        }
    };


    /**
     * Generates numbered dummy contacts whose phone numbers end with their index.
     * Poor man's mock objects
     *
     * @param callback The contact callback which adds each contact to a global list and governs
     *                 the disabled state of those that have been invited previously.
     * @return An empty list; the dummy contacts are delivered through the callback
     */
    private ArrayList<Contact> getDummyData(PhoneContact.ContactCallback callback) {
        ArrayList contacts = new ArrayList<Contact>();
        for (int i = 0; i < 100; i++) {
            PhoneContact contact = new PhoneContact("First Last" + i, "123 123 1" + i, "test");
            contact.setId(i);
            callback.onContact(contact);
        }
        callback.onComplete();
        return contacts;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contacts = new ArrayList<Contact>();
        adapter = new ContactAdapter(contacts, ContactAdapter.Type.CHECKABLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (inviteAllEnabled) {
            contactList.addHeaderView(inflater.inflate(R.layout.invite_incentivized_invite_all, null), null, false);
            inviteAllButton = (Button) view.findViewById(R.id.inviteAllButton);
            inviteAllButton.setOnClickListener(inviteAllListener);
        }
        contactList.setAdapter(adapter);
        contactList.setFocusable(false);
        contactList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        contactList.setOnItemClickListener(contactListener);
        sendButton.setOnClickListener(sendListener);

        for (int i = 0; i < numberIds.length; i++) {
            numbers[i] = (TextView) view.findViewById(numberIds[i]);
        }

        //Load in the recently contacted so we can disable them
        updateDisabled();

        ContactManager.getPhoneContacts(getActivity(), contactRequestCallback);
        if (!InviteHelper.canSendSMS()) {
            sendButton.setEnabled(false);
            sendButton.setAlpha(70);

            int resId = inviteAllEnabled ? R.string.invite_sms_not_supported : R.string.invite_sms_not_supported_invite_all_disabled;
            Toast.makeText(Application.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_incentivized_invite_fragment, container, false);
        sendButton = (ImageButton) view.findViewById(R.id.sendButton);
        progressBar = (ProgressBar) view.findViewById(R.id.inviteProgress);
        encourageText = (TextView) view.findViewById(R.id.encourageText);
        contactList = (ListView) view.findViewById(R.id.contactList);
        continueButton = (ImageButton)view.findViewById(R.id.continueButton);
        rollsReceived = (ScalingTextView)view.findViewById(R.id.rollsReceived);
        overlay = (RelativeLayout)view.findViewById(R.id.overlay);

        return view;
    }

    private void promptName() {
        if (FacebookHelper.getInstance().isAuthenticated()) {
            sendInvitations(null);
            return;
        }

        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.invite_all_prompt_name));
        final EditText input = new EditText(getActivity());
        alert.setView(input);
        input.setHint(getString(R.string.invite_first_name));

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = input.getText().toString();
                if (name.length() == 0) {
                    alertNameRequired();
                }
                // Hide keyboard.
                InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
                if (name.length() != 0) {
                    sendInvitations(name);
                }
            }
        });

        alert.show();
    }

    private void updateDisabled(){
        disabledContacts = new ArrayList<Contact>();

        ArrayList<Contact> recentlyContacted = Application.getStorage().get("contact", ArrayList.class);
        if (recentlyContacted == null) {
            recentlyContacted = new ArrayList<Contact>();
        }

        Date sinceDate = new Date();
        sinceDate.setTime(sinceDate.getTime() - 1000*60*60*24*14);
        for(Contact c : recentlyContacted) {
            PhoneContact pc = (PhoneContact)c;
            if(pc.getInvitedDate().after(sinceDate)) {
                disabledContacts.add(pc);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void disableInvited() {
        for (Contact invitee : invitees) {
            PhoneContact contact = (PhoneContact) invitee;
            contact.setInvited(true);
            contact.setChecked(false);
            contact.setInvitedDate(new Date());
            disabledContacts.add(contact);
        }

        Application.getStorage().putInMemoryOnly("contact", disabledContacts);

        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SparseBooleanArray checked = contactList.getCheckedItemPositions();
                    for (int i = 0; i < checked.size(); i++) {
                        contactList.setItemChecked(i, false);
                    }
                }
            });
        } catch (FragmentException e) {
        }
    }

    private void resetUI() {
        if (progressBar == null || encourageText == null) return;

        for (TextView number : numbers) {
            number.setTextColor(GRAY);
        }
        progressBar.setProgress(0);
        encourageText.setText("");
        int potentialInvites = countPotentialInvitees();
        if (inviteAllButton != null) inviteAllButton.setText(Application.getContext().getString(R.string.invite_all_for_int_str, potentialInvites, Config.CURRENCY.getName(potentialInvites)));
    }

    private void alertNameRequired() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.invite_first_name_required));
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                promptName();
            }
        });
        alert.show();
    }

    private void sendInvitations(String name) {
        ArrayList<Invitee> data = new ArrayList<Invitee>();
        for (Contact contact : invitees) {
            data.add(((PhoneContact) contact).toInvitee());
        }

        InvitationCreateRequest request = new InvitationCreateRequest(prefs.getUserId(), data);
        request.setAddressBook(inviteAll);
        request.setIncentivized(true);
        request.setName(name);

        Application.getAnalytics().log(
                Analytics.NEW_invite_sms_sent,
                new Params().
                        put("count", data.size()).
                        put("medium", InviteMedium.SMS.toInteger()).
                        put("incentivised", true));

        APIAsyncClient.run(request.toAPIRequest(), invitationRequestListener);
        showSpinner();
    }

    private void creditBonusNotification(final int quantity) {
        disableInvited();
        updateDisabled();
        SafeToast.show(String.format("%d credited!", quantity), Toast.LENGTH_LONG);
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetUI();
                }
            });
        } catch (FragmentException e) {
        }
    }

    private void creditBonus(int quantity, CommodityKey commodityKey) {
        InventoryManager inventoryManager = InventoryManager.getInstance();
        InventoryLineItem invItem = inventoryManager.getCommodity(commodityKey);
        invItem.setQuantity(invItem.getQuantity() + quantity);
        inventoryManager.setCommodity(invItem);
        inventoryManager.notifyInventoryChanged();
        creditBonusNotification(quantity);
    }

    private void creditBonus(int quantity, int commodityId) {
        InventoryManager inventoryManager = InventoryManager.getInstance();
        InventoryLineItem invItem = inventoryManager.getCommodity(commodityId);
        invItem.setQuantity(invItem.getQuantity() + quantity);
        inventoryManager.setCommodity(invItem);
        inventoryManager.notifyInventoryChanged();
        creditBonusNotification(quantity);
    }

    private int countPotentialInvitees() {
        return (contacts.size() - disabledContacts.size()) / 5;
    }

    private int countInvitees() {
        SparseBooleanArray checked = contactList.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) count++;
        }
        return count;
    }

    private void updateProgress() {
        for (TextView number : numbers) {
            number.setTextColor(GRAY);
        }

        int selected = countInvitees();

        if (selected < 11) {
            progressBar.setProgress(selected * 10);
            String[] encouragements = Application.getContext().getResources().getStringArray(R.array.encouragements);
            encourageText.setText(encouragements[selected]);
            if (selected == 0) {
                numbers[selected].setTextColor(GRAY);
                return;
            }
            numbers[selected - 1].setTextColor(WHITE);
            if (selected >= 2) numbers[selected - 2].setTextColor(GRAY);
            if (selected <= 9) numbers[selected].setTextColor(GRAY);
        }
    }

    private void sendSMS(String composeMessage, final String inviteCode) {
        final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(getActivity());
        
        String[] disallowedAppIds = Settings.getMutableString(R.string.banned_apps).split(",");
        final boolean disallowedAppsInstalled = InstalledApps.areAnyInstalled(disallowedAppIds);

        if(disallowedAppsInstalled){
            SafeToast.show(R.string.banned_app_no_credit_warning, Toast.LENGTH_LONG);
        }

        composeDialog.setListener(new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
          @Override
          public void onAccept(LimitedTextComposeDialog dialog, String message) {
            // Redirect to SMS.
            InviteHelper.dispatchSMS(invitees, message);
            composeDialog.dismiss();
            if(disallowedAppsInstalled) {
              SafeToast.show(R.string.banned_app_no_credit_notice, Toast.LENGTH_LONG);
              Application.getAnalytics().log(Analytics.SECURITY_sms_banned_app);
            } else {
              Application.getAnalytics().log(
                  Analytics.NEW_invite_sms_sent,
                  new Params().
                  put("count", invitees.size()).
                  put("medium", InviteMedium.SMS.toInteger()).
                  put("incentivised", true));
              Toast.makeText(Application.getContext(), R.string.invite_sent, Toast.LENGTH_SHORT).show();
              InvitationRewardRequest request = new InvitationRewardRequest(inviteCode, countInvitees());
              APIAsyncClient.run(request.toAPIRequest(), rewardRequestListener);
              showSpinner(Application.getContext().getString(R.string.invite_claiming_x_reward, Config.CURRENCY.getName()));
            }
          }

          @Override
          public void onCancel(LimitedTextComposeDialog dialog) {
            composeDialog.dismiss();
          }
        });

        composeDialog.setCharacterLimit(0);
        composeDialog.setPrompt(getString(R.string.invite_compose_prompt));
        composeDialog.setBody(composeMessage);
        composeDialog.setNumberOfRecipients(invitees.size());
        composeDialog.show(getActivity().getSupportFragmentManager(), "sms_compose");
    }

    @Override
    public boolean onBackPressed() {
      startActivity(new Intents.Builder("home.VIEW").toIntent());
      getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
      return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
