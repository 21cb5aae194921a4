/*
 * Completes the login flow with a guest account. If stored credentials already exist, the step
 * succeeds at once. Otherwise it creates a user through UserController, sets guest analytics
 * properties and logs the creation. It then shows a username prompt prefilled with the assigned
 * name. Submitting or cancelling that prompt both lead to onSuccess, which logs the prompt
 * analytics gathered in the callbacks before passing control to LoginStep.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

public class GuestLoginStep extends LoginStep
{
    /**
     * Filled after the guest is created and logged in onSuccess.
     */
    private Params usernamePromptAnalyticsData = new Params();
    private boolean shouldLogUsernamePromptAnalytics = false;

    public GuestLoginStep(LoginFlow loginFlow)
    {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle data)
    {
        mLoginFlow.showSpinner();
        // Existing credentials mean a user already exists, so creation is skipped; the prompt flag
        // stays false and no prompt event is logged.
        if (Preferences.haveCredentials())
        {
            mLoginFlow.hideSpinner();
            onSuccess();
            return;
        }

        // Same guard as in the Google step, with NextStep set to registerguest.
        if (!LoginFlow.analyticsHasLoggedRegistrationMatch)
        {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_email_match, AccountMatchingLoginStep.analyticsData.put("NextStep", "registerguest"));
            LoginFlow.analyticsHasLoggedRegistrationMatch = true;
        }

        UserController.createUser(new UserController.LoginListener()
        {
            @Override
            public void onSuccess(LoginResponse response)
            {
                mLoginFlow.hideSpinner();
                // Both properties start true for a new guest; _guestName is updated later if the
                // user submits a name.
                Application.getAnalytics().setProperty("_guestUser", true);
                Application.getAnalytics().setProperty("_guestName", true);

                Application.getAnalytics().setUserId(String.valueOf(Preferences.getInstance().getUserId()));
                Application.getAnalytics().setUserName(Preferences.getInstance().getName());

                // With two known email addresses the guest declined a login, giving declinedlogin;
                // with none, the result is noemail.
                String guestMethod = IdentityController.getInstance().getTotalEmailAddresses() > 0 ? "declinedlogin" : "noemail";

                Application.getAnalytics().log(Analytics.LOGIN_create_success, new Params().put("Method", "Guest").put("GuestMethod", guestMethod));

                shouldLogUsernamePromptAnalytics = true;
                usernamePromptAnalyticsData.put("AssignedUsername", Preferences.getInstance().getName());
                usernamePromptAnalyticsData.put("Guest", true);

                // The login continues whether the username prompt is submitted or cancelled
                UserController.promptUsername(mLoginFlow.getActivity(), Application.getContext().getString(R.string.prompt_username), Preferences.getInstance().getName(), new UserController.UpdateUsernameListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        usernamePromptAnalyticsData.put("Action", "Submit");
                        usernamePromptAnalyticsData.put("SetUsername", Preferences.getInstance().getName());

                        // After submission, _guestName follows the name_auto_generated preference
                        // instead of staying true.
                        Application.getAnalytics().setProperty("_guestName", Preferences.getBoolean("name_auto_generated"));
                        GuestLoginStep.this.onSuccess();
                    }

                    @Override
                    public void onCancel()
                    {
                        usernamePromptAnalyticsData.put("Action", "Cancel");
                        GuestLoginStep.this.onSuccess();
                    }
                });
            }

            // Creation cancelled or failed: the spinner is hidden and the step fails with no data.
            @Override
            public void onCancel()
            {
                mLoginFlow.hideSpinner();
                GuestLoginStep.this.onFailure();
            }

            @Override
            public void onFailure(int unused, String rayId)
            {
                mLoginFlow.hideSpinner();
                GuestLoginStep.this.onFailure();
            }
        });
    }

    @Override
    protected void onSuccess()
    {
        // True only after a guest was created here, so the early success for existing credentials
        // logs nothing.
        if (shouldLogUsernamePromptAnalytics)
        {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_username_prompt, usernamePromptAnalyticsData);
        }

        super.onSuccess();
    }
}
