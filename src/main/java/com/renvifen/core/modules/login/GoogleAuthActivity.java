/*
 * Starts a Google sign-in and OAuth token fetch for the account passed in the launching intent,
 * then reports the outcome on the application event bus and closes itself. When game services are
 * enabled, a shared GameHelper runs sign-in first, and the token fetch starts only after its
 * success event; otherwise the fetch starts at once from onCreate. The token is fetched on a
 * background AsyncTask. A recoverable auth error opens a recovery screen whose result comes back
 * through onActivityResult and starts another fetch. Every path ends by posting either
 * GoogleAuthSuccessEvent or GoogleAuthFailureEvent.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.googleGameCenter.GameHelper;
import com.renvifen.core.util.config.Settings;

import java.io.IOException;

import timber.log.Timber;

public class GoogleAuthActivity extends Activity
{
    /**
     * Request code for the recovery intent taken from a UserRecoverableAuthException;
     * onActivityResult sends results with this code to handleAuthorizeResult.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    /**
     * Failure codes carried by GoogleAuthFailureEvent; a failure built with only an email keeps
     * the default code 0, which matches neither.
     */
    public static final int AUTH_ERROR_PLAY_SERVICES_OUTDATED = 2001;
    public static final int AUTH_ERROR_UNKNOWN = 2002;

    private final static String TAG = GoogleAuthActivity.class.getCanonicalName();
    /**
     * Scope string for GoogleAuthUtil.getToken: the oauth2: prefix followed by space-separated
     * scope URLs for the profile and email user info.
     */
    private final static String OAUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile" +
            " https://www.googleapis.com/auth/userinfo.email";
    /**
     * Account to fetch a token for, read from the launching intent's "email" extra and carried in
     * every event posted here.
     */
    private String mEmail;

    /**
     * Created on first access and kept in a static field, so one GameHelper instance serves every
     * instance of this activity.
     */
    static private GameHelper sharedGameHelper;
    static public GameHelper getSharedGameHelper()
    {
        if (sharedGameHelper == null)
        {
            sharedGameHelper = new GameHelper();
        }
        return sharedGameHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before registering on the bus so that any event handler already has the account.
        mEmail = getIntent().getStringExtra("email");

        // Registered here and unregistered in onDestroy; the GameHelper events below reach this
        // activity only while it is registered.
        Application.getEventBus().register(this);

        // With game services enabled, the token fetch waits for GameHelper's success event;
        // otherwise it starts immediately.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled))
        {
            getSharedGameHelper().setActivity(this);
            getSharedGameHelper().beginUserInitiatedSignIn();
        }
        else
        {
            createGetTokenTask().execute();
        }

    }

    /**
     * GameHelper sign-in succeeded, so the token for mEmail can now be requested.
     */
    @EventBusCallable
    public void onEvent(GameHelper.GooglePlusAuthenticationSuccessEvent event)
    {
        createGetTokenTask().execute();
    }

    @EventBusCallable
    public void onEvent(GameHelper.GooglePlusAuthenticationFailureEvent event)
    {
        Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail));
        GoogleAuthActivity.this.finish();
    }

    @EventBusCallable
    public void onEvent(GameHelper.GooglePlusAuthenticationCancelledEvent event)
    {
        Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail));
        GoogleAuthActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 9001 is the game helper's sign-in request code
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && requestCode == GameHelper.RC_SIGN_IN)
        {
            getSharedGameHelper().onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR)
        {
            handleAuthorizeResult(resultCode, data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A missing intent or a cancelled screen counts as failure with code 0; RESULT_OK starts a new
     * token fetch, which may succeed or throw again.
     */
    private void handleAuthorizeResult(int resultCode, Intent data)
    {
        if (data == null || resultCode == Activity.RESULT_CANCELED)
        {
            Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail));
            GoogleAuthActivity.this.finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK)
        {
            createGetTokenTask().execute();
        }
    }

    /**
     * Each call builds a new task because an AsyncTask can run only once; tasks are created in
     * onCreate, after GameHelper success and after recovery.
     */
    private AsyncTask<Void, Void, String> createGetTokenTask()
    {
        return new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    // A returned token goes to onPostExecute; each catch below falls through to
                    // return null instead.
                    return GoogleAuthUtil.getToken(GoogleAuthActivity.this, mEmail, OAUTH_SCOPE);
                }
                catch (IOException transientEx)
                {
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    GoogleAuthActivity.this.finish();
                }
                catch (GooglePlayServicesAvailabilityException playEx)
                {
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_PLAY_SERVICES_OUTDATED));
                    GoogleAuthActivity.this.finish();
                }
                catch (UserRecoverableAuthException userAuthEx)
                {
                    // A recoverable error keeps the activity open and launches the intent that
                    // lets the user resolve it; the result returns through onActivityResult.
                    GoogleAuthActivity.this.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                }
                catch (GoogleAuthException authEx)
                {
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    GoogleAuthActivity.this.finish();
                }
                catch (IllegalArgumentException e)
                {
                    Timber.e(e, "Failure loading GMS");

                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    GoogleAuthActivity.this.finish();
                }
                // Reached only after a catch, so null means a failure was already posted or
                // recovery was started.
                return null;
            }

            @Override
            protected void onPostExecute(String token)
            {
                super.onPostExecute(token);

                // Null tokens are skipped because doInBackground has already handled that outcome.
                if (token != null)
                {
                    Application.getEventBus().post(new GoogleAuthSuccessEvent(token, mEmail));
                    GoogleAuthActivity.this.finish();
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        Application.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Posted once a token is obtained; carries the token and the account it belongs to.
     */
    public static class GoogleAuthSuccessEvent
    {
        private final String mToken;
        private final String mEmail;

        public GoogleAuthSuccessEvent(String token, String email)
        {
            mToken = token;
            mEmail = email;
        }

        public String getGoogleAccessToken()
        {
            return mToken;
        }

        public String getEmail()
        {
            return mEmail;
        }

    }

    public static class GoogleAuthFailureEvent
    {
        /**
         * Not final because the email-only constructor leaves it at 0, the code used for sign-in
         * failure, cancellation and a cancelled recovery.
         */
        private int mFailureCode;
        private final String mEmail;

        public GoogleAuthFailureEvent(String email)
        {
            mEmail = email;
        }

        public GoogleAuthFailureEvent(String email, int failureCode)
        {
            mEmail = email;
            mFailureCode = failureCode;
        }

        public String getEmail()
        {
            return mEmail;
        }

        public int getFailureCode()
        {
            return mFailureCode;
        }
    }
}
