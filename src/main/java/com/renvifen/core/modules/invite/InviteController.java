/*
 * Runs an incentivised SMS invite from start to finish. prepareInvite stores the listener and
 * contacts and asks the server to create an invitation. The listener's onInvitePrepared hands back
 * a message and a code, which the caller passes to sendSMS. sendSMS stores the code and opens a
 * compose dialog. Once the user accepts, the SMS is sent and, unless a banned app is installed,
 * sendInvite asks for a reward. The reward is then added to the inventory and reported through
 * onInviteCredited. The shared fields listener, inviteeList and inviteCode mean prepareInvite must
 * come before sendSMS, and sendSMS before sendInvite.
 */
package com.renvifen.core.modules.invite;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardRequest;
import com.renvifen.core.modules.invite.api.v3.InvitationRewardResponse;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.InstalledApps;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LimitedTextComposeDialog;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InviteController {
    private static final String TAG = InviteController.class.getCanonicalName();
    /**
     * onFailed is the single callback for failure or error in either the create request or the
     * reward request.
     */
    public interface InviteListener {
        public void onInvitePrepared(String message, String code);
        public void onInviteCredited(InventoryLineItem item);
        void onFailed();
    }
    /**
     * Replaced on each prepareInvite call; both response handlers report to whichever listener was
     * stored last.
     */
    private InviteListener listener;
    private List<Contact> inviteeList;
    /**
     * Set by sendSMS, not by the create response, and read by sendInvite.
     */
    private String inviteCode;
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> invitationRequestListener = new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>(){}){
        @Override
        public void onSuccess(APIResponse<InvitationCreateResponse> invitationCreateResponseAPIResponse) {
            // Reads the data without a null check, unlike the reward handler below.
            String inviteCode = invitationCreateResponseAPIResponse.getData().getInviteCode();
            String message = invitationCreateResponseAPIResponse.getData().getMessage();
            listener.onInvitePrepared(message, inviteCode);
        }

        @Override
        public void onFailure(APIResponse<InvitationCreateResponse> response) {
            listener.onFailed();
        }

        @Override
        public void onError(Throwable e) {
            listener.onFailed();
        }
    };
    private TypedAsyncHttpResponseHandler<InvitationRewardResponse> rewardRequestListener = new TypedAsyncHttpResponseHandler<InvitationRewardResponse>(new TypeToken<APIResponse<InvitationRewardResponse>>(){}){

        @Override
        public void onSuccess(APIResponse<InvitationRewardResponse> response) {
            // A missing response or missing data is treated as a failure, so onFailed is called
            // instead of crediting.
            if(response != null){
                InvitationRewardResponse rewardResponse = response.getData();
                if(rewardResponse != null){
                    InventoryLineItem item = creditInvite(rewardResponse);
                    listener.onInviteCredited(item);
                } else {
                    listener.onFailed();
                }
            } else {
                listener.onFailed();
            }
        }

        @Override
        public void onFailure(APIResponse<InvitationRewardResponse> invitationRewardResponseAPIResponse) {
            // The base handler runs first and the listener is notified afterwards.
            super.onFailure(invitationRewardResponseAPIResponse);
            listener.onFailed();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            listener.onFailed();
        }
    };

    public void prepareInvite(List<Contact> invitees, Incentive incentive, InviteListener listener) {
        this.listener = listener;
        this.inviteeList = invitees;
        // Invitees are turned from contacts into request objects, and the incentive is sent along
        // with them.
        InvitationCreateRequest request = new InvitationCreateRequest(Invitee.fromContactList(this.inviteeList), incentive);
        // Logs the count of invitees, the SMS medium and the incentivised flag before the request
        // is sent.
        Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
        		.put("count", inviteeList.size())
        		.put("medium", InviteMedium.SMS.toInteger())
        		.put("incentivised", true));
        APIAsyncClient.run(request.toAPIRequest(), invitationRequestListener);
    }

    public void sendInvite(){
        // The reward is asked for using the code stored by sendSMS and the number of invitees from
        // prepareInvite.
        InvitationRewardRequest request = new InvitationRewardRequest(inviteCode, inviteeList.size());

        APIAsyncClient.run(request.toAPIRequest(), rewardRequestListener);
    }

    /**
     * Adds the reward on top of the stock already held, for example 5 held plus 3 rewarded gives
     * 8. It then saves the item and notifies inventory observers.
     */
    private InventoryLineItem creditInvite(@NotNull InvitationRewardResponse response){
        InventoryManager inventoryManager = InventoryManager.getInstance();
        InventoryLineItem item = inventoryManager.getCommodity(response.getCommodityId());
        item.setQuantity(item.getQuantity() + response.getQuantity());
        inventoryManager.setCommodity(item);

        inventoryManager.notifyInventoryChanged();

        return item;
    }

    public void sendSMS(String message, String inviteCode, BaseActivity activity){
        this.inviteCode = inviteCode;

        final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(activity);
        // The banned-app list is a comma-separated setting; if any of those apps is installed, the
        // SMS can still be sent but no reward is requested.
        final boolean disallowedAppsInstalled = InstalledApps.areAnyInstalled(Settings.getMutableString(R.string.banned_apps).split(","));
        if(disallowedAppsInstalled){
            // Warns before the dialog opens; a second notice follows once the user accepts.
            SafeToast.show(R.string.banned_app_no_credit_warning, Toast.LENGTH_LONG);
        }
        composeDialog.setListener( new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
            @Override
            public void onAccept(LimitedTextComposeDialog limitedTextComposeDialog, String message) {
                // The SMS goes to every stored invitee with the message as edited by the user,
                // whether or not a reward follows.
                InviteHelper.dispatchSMS(inviteeList, message);
                composeDialog.dismiss();
                if (disallowedAppsInstalled) {
                    SafeToast.show(R.string.banned_app_no_credit_notice, Toast.LENGTH_LONG);
            		Application.getAnalytics().log(Analytics.SECURITY_sms_banned_app);
                } else {
                	Application.getAnalytics().log(Analytics.NEW_invite_sms_sent, new Params()
                			.put("count", inviteeList.size())
                			.put("medium", InviteMedium.SMS.toInteger())
                			.put("incentivised", true));
                    SafeToast.show(R.string.invite_sent, Toast.LENGTH_SHORT);
                    // Only this branch reaches the reward request, so the cancel path and the
                    // banned-app path never credit the inventory.
                    sendInvite();
                }
            }

            @Override
            public void onCancel(LimitedTextComposeDialog limitedTextComposeDialog) {
                composeDialog.dismiss();
            }
        });
        composeDialog.setCharacterLimit(0);
        composeDialog.setPrompt(activity.getString(R.string.invite_compose_prompt));
        composeDialog.setBody(message);
        // The recipient count comes from the invitee list stored by prepareInvite, so that call
        // must have happened first.
        composeDialog.setNumberOfRecipients(inviteeList.size());
        composeDialog.show(activity.getSupportFragmentManager(), "sms_compose");
    }
}
