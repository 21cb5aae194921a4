/*
 * Runs the Google single sign-on step of the login flow. execute checks that the bundle's email is
 * a Google identity, then launches GoogleAuthActivity. It listens on the event bus for that
 * activity's success or failure event. On success it stores the token as Google credentials and
 * calls UserController.login; every outcome ends in onSuccess or onFailure. Those two methods log
 * the collected prompt analytics before handing control back to LoginStep. The bus registration
 * and the Unity lifecycle suspension made in execute are undone in teardown.
 */
package com.renvifen.core.modules.login;

import android.content.Intent;
import android.os.Bundle;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.modules.game.UnityGameFragment;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import java.util.Date;

public class GoogleLoginStep extends LoginStep
{
    /**
     * Account from the bundle; set only when the bundle has an email key.
     */
    private String email = null;

    /**
     * Set only for Google identities, so the SSO prompt event is logged only when the Google flow
     * actually started.
     */
    private boolean shouldLogAnalytics = false;
    /**
     * Collects Account and Action, then is logged in onSuccess or onFailure.
     */
    private Params analyticsData = new Params();

    public GoogleLoginStep(LoginFlow loginFlow)
    {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle data)
    {
        // Unity lifecycle calls stay off while the auth activity is in front and are turned back
        // on in teardown.
        UnityGameFragment.disableUnityLifecycleCalls();
        Application.getEventBus().register(this);

        // Three outcomes: no email fails with no data, a non-Google email fails with the email
        // wrapped in the bundle, and a Google email launches the auth activity.
        if (data != null && data.containsKey("email"))
        {
            email = data.getString("email");

            if (IdentityController.getInstance().isGoogleIdentity(new IdentityPostResponse.Identity(IdentityPostResponse.IdentityType.EmailAddress, email)))
            {
                shouldLogAnalytics = true;
                analyticsData.put("Account", email);
                // The static flag stops this or the guest step from logging the registration match
                // again while it stays set; the shared AccountMatchingLoginStep params are
                // extended with the next step and the preferred email before logging.
                if (!LoginFlow.analyticsHasLoggedRegistrationMatch)
                {
                    Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_email_match, AccountMatchingLoginStep.analyticsData.put("NextStep", "googlesso").put("PreferredEmail", IdentityController.getInstance().getMostUsedEmailAddress()));
                    LoginFlow.analyticsHasLoggedRegistrationMatch = true;
                }
                startGoogleLogin(email);
            }
            else
            {
                onFailure(wrapEmailInBundle(email));
            }
        }
        else
        {
            onFailure();
        }
    }

    private void startGoogleLogin(String email)
    {
        // Started with plain startActivity, not for a result: the outcome comes back as a bus
        // event handled below.
        Intent intent = new Intent(mLoginFlow.getActivity(), GoogleAuthActivity.class);
        intent.putExtra("email", email);
        mLoginFlow.getActivity().startActivity(intent);
    }

    @EventBusCallable
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event)
    {
        analyticsData.put("Action", "accept");

        // The token is saved as Google credentials in preferences before the login request starts.
        Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());

        Preferences.set(credentials);

        UserController.login(new UserController.LoginListener()
        {
            @Override
            public void onSuccess(LoginResponse response)
            {
                Application.getAnalytics().setUserId(String.valueOf(Preferences.getInstance().getUserId()));
                Application.getAnalytics().setUserName(Preferences.getInstance().getName());
                // Logged with Method Email and EmailMethod googlesso, which tells it apart from
                // other email logins.
                Application.getAnalytics().log(Analytics.LOGIN_login_success, new Params().put("Method", "Email").put("Date", new Date()).put("EmailMethod", "googlesso"));
                GoogleLoginStep.this.onSuccess();
            }

            @Override
            public void onCancel()
            {
                GoogleLoginStep.this.onFailure(LoginStep.wrapEmailInBundle(event.getEmail()));
            }

            @Override
            public void onFailure(int unused, String rayId)
            {
                GoogleLoginStep.this.onFailure(LoginStep.wrapEmailInBundle(event.getEmail()));
            }
        });
    }

    @Override
    protected void onSuccess()
    {
        if (this.shouldLogAnalytics)
        {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_google_sso_prompt, analyticsData);
        }

        super.onSuccess();
    }

    @Override
    protected void onFailure(Bundle data)
    {
        if (this.shouldLogAnalytics)
        {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_google_sso_prompt, analyticsData);
        }

        super.onFailure(data);
    }

    @EventBusCallable
    public void onEvent(GoogleAuthActivity.GoogleAuthFailureEvent event)
    {
        // Maps the activity's failure code to Action: 2001 gives playservicesoutdated, 2002 gives
        // unknownerror, and the default 0 from cancellation or sign-in failure gives cancel.
        if (event.getFailureCode() == GoogleAuthActivity.AUTH_ERROR_PLAY_SERVICES_OUTDATED)
        {
            analyticsData.put("Action", "playservicesoutdated");
        }
        else if (event.getFailureCode() == GoogleAuthActivity.AUTH_ERROR_UNKNOWN)
        {
            analyticsData.put("Action", "unknownerror");
        }
        else
        {
            analyticsData.put("Action", "cancel");
        }
        onFailure(wrapEmailInBundle(event.getEmail()));
    }

    @Override
    protected void teardown()
    {
        // Unregistering here pairs with the registration in execute.
        super.teardown();
        UnityGameFragment.enableUnityLifecycleCalls();
        Application.getEventBus().unregister(this);
    }

}
