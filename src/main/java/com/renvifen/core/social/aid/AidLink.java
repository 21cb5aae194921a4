/*
 * Handles the aid link in two ways. As an intent, it opens the aid inbox marked as surfaced from a
 * deep link. When executed, it makes sure a Facebook session exists and then shows a multi-select
 * dialog of suggested contacts from AidInboxManager. The Send button logs the choice and asks
 * AidInboxManager to request aid from the selected contacts, while cancelling logs an event with
 * nothing sent. Both events are logged under Analytics.AidRequest with Action, TotalSent and
 * TotalContacts parameters.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.List;

public class AidLink extends LinkAction {
    private final static String TAG = AidLink.class.getCanonicalName();

    @Override
    public Intent toIntent() {
        return new Intents.Builder("aidInbox.VIEW").add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.DEEPLINK).toIntent();
    }

    /**
     * Returns true in every case, including while a login started here is still pending or if that
     * login later fails.
     */
    @Override
    public boolean execute(final BaseActivity activity) {
        if (FacebookHelper.getInstance().isAuthenticated()) {
            showFriendSelector(activity);
        } else {
            // The selector opens only from the success callback. Failure and cancellation do
            // nothing, so in those cases the link ends without any visible result.
            FacebookHelper.getInstance().login(activity,
                    new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            showFriendSelector(activity);
                        }
                    },
                    new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(String msg) { }
                    },
                    new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() { }
                    });
        }

        return true;
    }

    private void showFriendSelector(final Activity activity) {
        // The builder is held in a final local so the click and cancel listeners below can read
        // its list to report the contact count.
        final ListBodyDialogBuilder multiSelectDialog = new ListBodyDialogBuilder<SuggestedDto>(activity)
                .withList(AidInboxManager.getInstance().getSuggested())
                .withProvider(new AidSuggestionView.ViewProvider());
        multiSelectDialog
                .withFooterButton(R.string.send, new ListBodyDialogBuilder.ListBodyDialogOnClickListener<SuggestedDto>() {
                    @Override
                    public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<SuggestedDto> dialog) {
                        // Example: picking 3 of 10 listed contacts logs TotalSent 3 and
                        // TotalContacts 10, then requests aid from those 3.
                        final List<SuggestedDto> selected = dialog.getSelected();
                        final List<SuggestedDto> contacts = multiSelectDialog.getList();
                        Params params = new Params()
                                .put("Action", "send")
                                .put("TotalSent", selected.size())
                                .put("TotalContacts", contacts.size());
                        Application.getAnalytics().log(Analytics.AidRequest, params);
                        // The selection is converted to an array sized exactly to it before being
                        // handed to the request.
                        AidInboxManager.getInstance().requestAid(activity, selected.toArray(new SuggestedDto[selected.size()]));
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling reports TotalSent as 0 and sends no request; TotalContacts
                        // still reflects the full list shown.
                        Params params = new Params()
                                .put("Action", "cancel")
                                .put("TotalSent", 0)
                                .put("TotalContacts", multiSelectDialog.getList().size());
                        Application.getAnalytics().log(Analytics.AidRequest, params);
                    }
                })
                .show();
    }
}
