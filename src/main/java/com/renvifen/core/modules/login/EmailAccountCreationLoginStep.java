/*
 * Creates or connects an email account as a login step. execute shows the spinner, logs the
 * registration match event once (guarded by the LoginFlow flag), and reads the most used email
 * address. If there is one, the user is asked whether to play as that address. If there is none,
 * or the user says no, or the activity is gone, EmailConnectHelper prompts for an email instead.
 * When the preset email creates a new user, the step sets the analytics identity, logs the account
 * creation and asks for a username. Either answer to that username prompt passes the step, and
 * onSuccess then logs the username prompt event.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;

public class EmailAccountCreationLoginStep extends LoginStep {

    private String mEmail;

    private Params usernamePromptAnalyticsData = new Params();
    private boolean shouldLogUsernamePromptAnalytics = false;

    public EmailAccountCreationLoginStep(final LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle bundle) {
        mLoginFlow.showSpinner();
        mEmail = IdentityController.getInstance().getMostUsedEmailAddress();

        if (!LoginFlow.analyticsHasLoggedRegistrationMatch) {
            // Uses AccountMatchingLoginStep's static analyticsData, so the email counts gathered
            // there are sent with this event, marked with NextStep registeremail.
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_email_match,
                    AccountMatchingLoginStep.analyticsData.put("NextStep", "registeremail")
                            .put("PreferredEmail", IdentityController.getInstance().getMostUsedEmailAddress()));
            LoginFlow.analyticsHasLoggedRegistrationMatch = true;
        }

        // A null address from IdentityController skips the confirmation dialog and goes straight
        // to the email prompt.
        if (mEmail != null) {
            showAccountCreationConfirmationDialog();
        } else {
            promptForEmail();
        }
    }

    private void createAccount() {
        EmailConnectHelper.connect(mLoginFlow.getActivity(), mEmail, new EmailConnectHelper.OnConnectListener() {
            @Override
            public void onConnect(EmailConnectHelper.UserType userType) {
                mLoginFlow.hideSpinner();
                if (userType == EmailConnectHelper.UserType.NEW_USER) {
                    // Example: 2 addresses on the device give bestemail, because the preset email
                    // was picked from several; 1 address gives singleemail.
                    final String emailMethod = IdentityController.getInstance().getTotalEmailAddresses() > 1 ?
                            "bestemail" : "singleemail";
                    Application.getAnalytics().setProperty("_guestUser", false);
                    Application.getAnalytics().setUserId(String.valueOf(Preferences.getInstance().getUserId()));
                    Application.getAnalytics().setUserName(Preferences.getInstance().getName());
                    Application.getAnalytics().log(Analytics.LOGIN_create_success, new Params().put("Method", "Username").put("EmailMethod", emailMethod));
                    // Turns on the username prompt event for onSuccess. Existing users skip the
                    // prompt and never set this flag.
                    shouldLogUsernamePromptAnalytics = true;
                    usernamePromptAnalyticsData.put("AssignedUsername", Preferences.getInstance().getName());
                    usernamePromptAnalyticsData.put("Guest", false);
                    UserController.promptUsername(mLoginFlow.getActivity(), Application.getContext().getString(R.string.prompt_username),
                            Preferences.getInstance().getName(), new UserController.UpdateUsernameListener() {
                        @Override
                        public void onSuccess() {
                            usernamePromptAnalyticsData.put("Action", "Submit");
                            usernamePromptAnalyticsData.put("SetUsername", Preferences.getInstance().getName());
                            EmailAccountCreationLoginStep.this.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            usernamePromptAnalyticsData.put("Action", "Cancel");
                            // Cancelling keeps the assigned name and still passes the step; only
                            // the Action value differs from Submit.
                            EmailAccountCreationLoginStep.this.onSuccess();
                        }
                    });
                } else {
                    // An existing user who connects with this email passes the step directly, with
                    // no creation event and no username prompt.
                    EmailAccountCreationLoginStep.this.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                mLoginFlow.hideSpinner();
                // Declining the connect for the preset email fails the step rather than falling
                // back to the email prompt.
                EmailAccountCreationLoginStep.this.onFailure();
            }
        });
    }

    private void showAccountCreationConfirmationDialog() {
        Activity activity = mLoginFlow.getActivity();
        // Without an activity, or with one that is finishing, the email prompt is used instead of
        // the dialog.
        if (activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17, so older versions skip that check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                promptForEmail();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.play_as, mEmail))
                        .setPositiveButton(R.string.sounds_good, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                createAccount();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                promptForEmail();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            promptForEmail();
        }
    }

    private void promptForEmail() {
        EmailConnectHelper.connect(mLoginFlow.getActivity(), new EmailConnectHelper.OnConnectListener() {
            @Override
            public void onConnect(EmailConnectHelper.UserType userType) {
                // Any user type returned here passes the step; only the preset-email path asks for
                // a username.
                EmailAccountCreationLoginStep.this.onSuccess();
            }

            @Override
            public void onCancel() {
                EmailAccountCreationLoginStep.this.onFailure();
            }
        });
    }

    @Override
    protected void onSuccess() {
        // The flag is set only on the new-user path of createAccount, so other paths log nothing
        // extra here.
        if (shouldLogUsernamePromptAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_username_prompt, usernamePromptAnalyticsData);
        }
        super.onSuccess();
    }
}
