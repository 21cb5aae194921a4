/*
 * Runs the email step of a login flow: execute takes the email from the bundle and passes it to
 * EmailConnectHelper, whose connect or cancel callback ends the step through onSuccess or
 * onFailure. Analytics fields are collected along the way and logged once when the step ends, but
 * only if an email was supplied.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;

import java.util.Date;

public class EmailLoginStep extends LoginStep {

    /**
     * Set only when execute finds an email, so a missing email fails the step without logging the
     * existing-email event.
     */
    private boolean shouldLogAnalytics = false;
    private Params analyticsData = new Params();

    public EmailLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute( Bundle data ) {
        if ( data != null && data.containsKey( "email" ) ) {
            shouldLogAnalytics = true;
            startEmailLogin( data.getString( "email" ) );
        } else {
            onFailure();
        }
    }

    private void startEmailLogin(String email) {
        mLoginFlow.showSpinner();

        analyticsData.put("Email", email);

        // Static flag on LoginFlow, so once any step logs this match event, later runs skip it;
        // the fields come from AccountMatchingLoginStep's shared data, not this step's.
        if(!LoginFlow.analyticsHasLoggedRegistrationMatch) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_email_match, AccountMatchingLoginStep.analyticsData
                    .put("NextStep", "scopelylogin")
                    .put("PreferredEmail", IdentityController.getInstance().getMostUsedEmailAddress()));

            LoginFlow.analyticsHasLoggedRegistrationMatch = true;
        }

        EmailConnectHelper.connect(mLoginFlow.getActivity(), email, new EmailConnectHelper.OnConnectListener()
        {

            @Override
            public void onConnect(EmailConnectHelper.UserType userType)
            {
                mLoginFlow.hideSpinner();
                // Read after connect, since by then the helper has logged in, created or updated
                // the account, and Preferences holds that user.
                Application.getAnalytics().setUserId(String.valueOf(Preferences.getInstance().getUserId()));
                Application.getAnalytics().setUserName(Preferences.getInstance().getName());

                // Only a successful connect adds Username and UserID, which is what tells the
                // success and failure events apart.
                analyticsData.put("Username", Preferences.getInstance().getName());
                analyticsData.put("UserID", Preferences.getInstance().getUserId());
                Application.getAnalytics().log(Analytics.LOGIN_login_success, new Params().put("Method", "Username").put("Date", new Date()).put("EmailMethod", "scopelylogin"));

                onSuccess();
            }

            @Override
            public void onCancel()
            {
                mLoginFlow.hideSpinner();
                onFailure();
            }

        });
    }

    @Override
    protected void onSuccess() {
        // The same event is logged on success and failure.
        if (shouldLogAnalytics) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_cydero_existing_email_login, analyticsData);
        }

        super.onSuccess();
    }

    @Override
    protected void onFailure()
    {
        if (shouldLogAnalytics)
        {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_cydero_existing_email_login, analyticsData);
        }

        super.onFailure();
    }

}
