/*
 * Runs a login step that, only for the invite login variant, shows a pre-selected list of phone
 * and Facebook contacts to invite before the login flow moves on. buildInviteDialog starts a
 * spinner, a failsafe timer and the contact load, while Facebook suggestions come either from the
 * cache at once or later through an event-bus event. Each source sets its completion flag and
 * calls showDialogOrProceed, which shows the dialog or fails the step once both are done. The
 * footer button sends the invites and ends the step, and onSuccess and onFailure dismiss the
 * dialog and log the collected analytics Params only if the dialog was shown.
 */
package com.renvifen.core.modules.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.dialog.ContactDialogBuilder;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.invite.api.v3.InvitationBatchCreateRequest;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.contacts.PhoneContactFilterBuilder;
import com.renvifen.core.social.contacts.PhoneContactType;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class InviteFriendsLoginStep extends LoginStep {
    private static final String TAG = InviteFriendsLoginStep.class.getCanonicalName();

    /**
     * Milliseconds the step waits for contacts and Facebook suggestions before the timer calls
     * onFailure; after it fires, hasProceeded keeps a late showDialogOrProceed from showing the
     * dialog.
     */
    private static final int FAILSAFE_TIMEOUT_MS = 4000;

    private ContactDialogBuilder inviteDialogBuilder;
    private Dialog inviteDialog;
    private ListBodyDialogBuilder.ListBodyDialogInterface<Contact> contactDialogInterface;
    /**
     * Event data logged under NEW_LOGIN_registration_invite; keys are added as the user acts, and
     * "Action" starts as "Skip" and becomes "Send" only when the footer button is clicked.
     */
    private Params analyticsData = new Params();
    /**
     * Set only when the dialog is shown, so a step that is skipped or fails before showing logs no
     * event.
     */
    private boolean shouldLogAnalytics = false;

    /**
     * Set by the contact listener and the Facebook fetch paths; showDialogOrProceed waits for
     * both.
     */
    private boolean contactFetchComplete = false;
    private boolean facebookFetchComplete = false;
    private boolean isInviteDialogShowing = false;
    /**
     * Guards against proceeding twice: set either by the failsafe timer or by the first
     * showDialogOrProceed that finds both fetches complete.
     */
    private boolean hasProceeded = false;

    private Timer mFailsafeDismissTimer;

    public InviteFriendsLoginStep(LoginFlow loginFlow) { super(loginFlow); }

    @Override
    public void execute(Bundle params) {

        // For any A/B login variant other than the invite one, the step succeeds at once without
        // registering on the event bus or building anything, and nothing is logged because
        // shouldLogAnalytics is still false.
        if (Settings.getMutableInt(R.integer.ab_android_login_variant) != LoginVariants.NEW_LOGIN_WITH_INVITE.getValue()) {
            onSuccess();
        } else {
            // Registered before the dialog is built so the fetched or failed events posted by
            // SuggestedUsersManager reach the onEvent handlers.
            Application.getEventBus().register(this);
            buildInviteDialog(mLoginFlow.getActivity());

        }



    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildInviteDialog(final Activity activity) {
        // isDestroyed exists only from API 17, so older devices are checked for finishing alone.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            Timber.e("Not doing invite, since the calling activity is a goner");
            onFailure();
            return;
        }

        mLoginFlow.showSpinner();

        // Set a failsafe timeout that will dismiss the invite screen in the event that either the
        // contact loader or the facebook fetcher fail to.
        mFailsafeDismissTimer = new Timer();
        // Runs on the Timer's own thread; marking hasProceeded first makes any later
        // showDialogOrProceed do nothing.
        mFailsafeDismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hasProceeded = true;
                onFailure();
            }
        }, FAILSAFE_TIMEOUT_MS);

        inviteDialogBuilder = new ContactDialogBuilder(activity, R.style.Theme_Dialog_Bare)
                .withEnumSet(EnumSet.of(ContactManager.ContactType.PHONE))
                .withText(activity.getString(R.string.invite_to_play_now_))
                .withDisabledtext(activity.getString(R.string.already_invited));

        inviteDialogBuilder.withAllSelected();

        // Only mobile and work-mobile numbers that are domestic and not special numbers are
        // offered.
        inviteDialogBuilder.withPhonePredicate(new PhoneContactFilterBuilder()
                .matchAny(PhoneContactType.MOBILE, PhoneContactType.WORK_MOBILE).matchDomestic().excludeSpecialNumbers().build());

        // the event logged when "Skip" is clicked, below, is this one
        analyticsData.put("Action", "Skip");

        inviteDialogBuilder.setHeaderView(activity.getLayoutInflater().inflate(R.layout.invite_dialog_title, null));
        inviteDialogBuilder.setBackground(R.drawable.invite_dialog_body_background);

        // The footer label comes from a mutable setting and is logged as SendButtonText so the
        // event records which text was shown.
        String footerText = Settings.getMutableString(R.string.invite_next);
        analyticsData.put("SendButtonText", footerText);
        inviteDialogBuilder.withFooterButton(footerText, getFooterButtonClickListener());

        // Cancelling the dialog counts as not inviting: the analytics property is set false and
        // the step fails.
        inviteDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Track users who and who don't invite their contacts
                Application.getAnalytics().setProperty("_registrationSentInvites", false);
                onFailure();
            }
        });

        inviteDialogBuilder.setContactListener(new ContactManager.ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> list) {
                mLoginFlow.hideSpinner();

                contactFetchComplete = true;
                // The dialog was built all selected, before any contact was in it.
                contactDialogInterface.selectAll();
                showDialogOrProceed();
            }
        });

        // The builder hands back the dialog interface through this callback; the contact listener,
        // the select buttons and the Facebook event handler all use contactDialogInterface, so it
        // must be set before they run.
        inviteDialogBuilder.registerOnBuiltListener(new ListBodyDialogBuilder.OnListBodyDialogBuiltListener<Contact>() {
            @Override
            public void onBuilt(ListBodyDialogBuilder.ListBodyDialogInterface<Contact> contactListBodyDialogInterface) {
                contactDialogInterface = contactListBodyDialogInterface;
            }
        });
        // Built now, so that the contacts load (create() fetches them) while the spinner shows.
        inviteDialog = inviteDialogBuilder.create();

        // Only considered "complete" if either finished or failed.
        if (SuggestedUsersManager.getInstance().isRequestingSuggestedUserForFacebookList() ||
                !SuggestedUsersManager.getInstance().hasLastRequestForSuggestedUserForFacebookListSucceeded()) {
            // A new fetch is started when one is still running or the last one did not succeed;
            // its outcome arrives through one of the two onEvent handlers, which set
            // facebookFetchComplete.
            SuggestedUsersManager.getInstance().fetchSuggestedFacebookUsersAndPostEvent();
        } else {
            // Otherwise the cached suggestions are added straight to the builder and the Facebook
            // side counts as complete; the dialog still waits for contactFetchComplete.
            facebookFetchComplete = true;
            inviteDialogBuilder.addItems(
                    SuggestedUsersManager.getFacebookContactsFromUsers(
                            SuggestedUsersManager.getInstance().getCachedSuggestedFacebookUsers()));


            showDialogOrProceed();
        }
    }

    /**
     * The app name is read once when the listener is built and is used in the Facebook invite
     * message.
     */
    private ContactDialogBuilder.ContactDialogOnClickListener getFooterButtonClickListener() {
        final String appName = mLoginFlow.getActivity().getResources().getString(R.string.app_name);
        return new ContactDialogBuilder.ContactDialogOnClickListener() {
            @Override
            public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<Contact> listBodyDialogInterface) {
                List<String> facebookIdList = new ArrayList<>();
                // the event logged when "Send" is clicked, below, is this one
                analyticsData.put("Action", "Send");
                Application.getAnalytics().setProperty("_registrationSentInvites", true);
                // With nothing selected no request is sent, the count fields stay unset and
                // facebookIdList stays empty, so the step simply succeeds.
                if (listBodyDialogInterface.getSelected().size() > 0) {
                    List<Contact> inviteContacts = listBodyDialogInterface.getSelected();
                    List<Invitee> inviteesFromContacts = getInviteesFromContacts(inviteContacts);


                    //Send out the actual invites
                    APIAsyncClient.run(
                            new InvitationBatchCreateRequest(inviteesFromContacts),
                            DefaultHttpResponseHandler.INSTANCE);

                    //Build up the data for analytics...
                    analyticsData.put("Count", inviteesFromContacts.size());
                    int facebookIdCount = 0;
                    int addressCount = 0;
                    // Invitees without a Facebook id count as address invites; the others are
                    // counted and their ids collected. For example three invitees, one with id
                    // "42" and two with null or empty ids, give CountFacebook 1, CountAddress 2
                    // and facebookIdList ["42"].
                    for (Invitee i : inviteesFromContacts) {
                        if (i.getFacebookId() == null || i.getFacebookId().length() == 0) {
                            addressCount++;
                        } else {
                            facebookIdCount++;
                            facebookIdList.add(i.getFacebookId());
                        }
                    }
                    analyticsData.put("CountFacebook", facebookIdCount);
                    analyticsData.put("CountAddress", addressCount);
                    // Starts at 0 and is replaced only if the Facebook invite reports success.
                    analyticsData.put("RealCountFacebook", 0);
                }

                if (facebookIdList.size() > 0) {
                    // When Facebook ids were selected, the step ends from the invite callbacks
                    // instead of at once; the ids are passed as one comma-joined string.
                    FacebookHelper.getInstance().invite(mLoginFlow.getActivity(), StringUtils.join(facebookIdList, ","),
                            mLoginFlow.getActivity().getResources().getString(R.string.invite_facebook_message, appName),
                            new Inviting.OnInviteSuccessListener() {
                                @Override
                                public void onInviteSuccess(Bundle bundle) {
                                    int realFacebookCount = 0;
                                    // Counts the recipient keys in the result bundle: keys
                                    // "request", "to[0]" and "to[1]" give 2.
                                    for (String s : bundle.keySet()) {
                                        if (s.startsWith("to[")) {
                                            realFacebookCount++;
                                        }
                                    }
                                    analyticsData.put("RealCountFacebook", realFacebookCount);

                                    onSuccess();
                                }
                            },
                            new Inviting.OnInviteFailureListener() {
                                @Override
                                public void onInviteFailure() {
                                    onFailure();
                                }
                            });
                } else {
                    onSuccess();
                }

                // Dismissed right away, even while the Facebook invite is still pending.
                listBodyDialogInterface.dismiss();
            }
        };
    }

    /**
     * Shows the prebuilt dialog at most once, sets its title with the app name and wires the
     * select-all and deselect-all buttons.
     */
    private void showInviteDialog() {
        // Don't let our dialog get triggered twice.
        if (isInviteDialogShowing) {
            return;
        }

        isInviteDialogShowing = true;
        shouldLogAnalytics = true;
        final Dialog dialog = inviteDialog;
        dialog.show();


        TextView titleText = (TextView) dialog.findViewById(R.id.invite_dialog_title_text);
        if (titleText != null) {
            titleText.setText(mLoginFlow.getActivity().getResources()
                    .getString(R.string.invite_title, mLoginFlow.getActivity().getResources().getString(R.string.app_name)));
        }

        // The two buttons swap visibility, so after a click only the opposite action is offered;
        // each click also records a flag in analyticsData.
        dialog.findViewById(R.id.btn_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactDialogInterface.selectAll();
                dialog.findViewById(R.id.btn_deselect_all).setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                analyticsData.put("SelectAll", true);
            }
        });

        dialog.findViewById(R.id.btn_deselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactDialogInterface.deselectAll();
                dialog.findViewById(R.id.btn_select_all).setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                analyticsData.put("DeselectAll", true);
            }
        });
    }

    /**
     * Maps each selected contact to one Invitee in the same order; an empty list yields an empty
     * list.
     */
    private List<Invitee> getInviteesFromContacts(List<Contact> contacts) {
        List<Invitee> invitees = new ArrayList<>();
        for (Contact c : contacts) {
            Invitee i = new Invitee(c);
            invitees.add(i);
        }
        return invitees;
    }

    private void showDialogOrProceed() {
        // Called again by each contact batch and by the Facebook fetch; the step proceeds once.
        if (isFacebookFetchComplete() && contactFetchComplete && !hasProceeded) {
            hasProceeded = true;
            // Both sources finished in time, so the failsafe is stopped before it can fail the
            // step.
            mFailsafeDismissTimer.cancel();
            // A dialog with no contacts at all is never shown; the step fails instead.
            if (inviteDialogBuilder.getList().size() == 0) {
                onFailure();
            } else {
                showInviteDialog();
            }
        }
    }

    private boolean isFacebookFetchComplete() {
        // Without Facebook authentication no Facebook result is waited for, so the Facebook side
        // counts as complete.
        if (FacebookHelper.getInstance().isAuthenticated()) {
            return facebookFetchComplete;
        } else {
            return true;
        }
    }

    @Override
    protected void onSuccess() {

        // contactDialogInterface is null when the dialog was never built, as on the
        // skipped-variant path.
        if (contactDialogInterface != null) {
            contactDialogInterface.dismiss();
        }
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_invite, analyticsData);
        }
        super.onSuccess();
    }

    @Override
    protected void onFailure() {
        if (contactDialogInterface != null) {
            contactDialogInterface.dismiss();
        }
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_invite, analyticsData);
        }
        super.onFailure();
    }

    @EventBusCallable
    public void onEvent(SuggestedUsersManager.SuggestedFacebookUsersFetchedEvent event) {
        // Unregistered first, since one fetch result is all this step needs.
        Application.getEventBus().unregister(this);

        // If every contact was still selected, the new Facebook contacts are selected too;
        // otherwise selectAll is not called again and the user's partial selection is kept.
        if (contactDialogInterface.areAllSelected()) {
            contactDialogInterface.addItems(event.getFacebookContacts());
            contactDialogInterface.selectAll();
        } else {
            contactDialogInterface.addItems(event.getFacebookContacts());
        }

        facebookFetchComplete = true;
        showDialogOrProceed();
    }

    @EventBusCallable
    public void onEvent(SuggestedUsersManager.SuggestedFacebookUsersFetchFailedEvent event) {
        // A failed fetch still completes the Facebook side, so the dialog can show with phone
        // contacts alone.
        Application.getEventBus().unregister(this);
        facebookFetchComplete = true;
        showDialogOrProceed();
    }

    @Override
    protected void teardown() {

        // The timer is null when the step was skipped or the activity was gone before the timer
        // was scheduled.
        if (mFailsafeDismissTimer != null) {
            mFailsafeDismissTimer.cancel();
        }
        Application.getEventBus().unregister(this);
        super.teardown();
    }
}
