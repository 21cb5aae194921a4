package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

/**
 * Drives email-based login or account linking through a chain of server calls and dialogs, then
 * reports the result to an OnConnectListener.
 */
public class EmailConnectHelper
{

    public enum UserType
    {
        NEW_USER,
        EXISTING_USER
    }

    public interface OnConnectListener
    {
        /**
         * Success connecting, and we are logged in with a valid userId
         *
         * @param userType Specifies if this is an existing or new user
         */
        void onConnect( UserType userType );

        /**
         * User cancelled out of the dialog, or error setting. No need to notify them.
         */
        void onCancel();
    }

    /**
     * A failure code handled like a wrong password in promptPassword: the message is shown and the
     * prompt opens again.
     */
    public static final int FAILURE_FORGOT_PASSWORD = 9090;
    private Preferences prefs;
    private Activity activity;
    private OnConnectListener listener;
    private String email;


    /**
     * Static implementation of constructor.
     */
    public static void connect( Activity activity, String email, OnConnectListener listener ) {
        // The instance is not kept here. It stays reachable through the callbacks and dialogs it
        // registers.
        new EmailConnectHelper(activity, email, listener);
    }

    /**
     * Static implementation of constructor.
     */
    public static void connect( Activity activity, OnConnectListener listener ) {
        new EmailConnectHelper(activity, listener);
    }

    /**
     * Attempts to join with an existing email, or creates a new one if not existing. If
     * currently logged in, it sets this email on the current account.
     */
    public EmailConnectHelper( final Activity activity, String email, final OnConnectListener listener ) {
        this.activity = activity;
        this.listener = listener;
        this.email = email;
        this.prefs = Preferences.getInstance();
        // The success paths hide the spinner again before reporting to the listener.
        SpinnerHelper.showSpinner( activity );
        // A logged-in user gets this email attached to the current account. Otherwise a new
        // account is created with it.
        if ( prefs.isLoggedIn() ) {
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest(prefs.getUserId());
            userUpdateRequest.setEmail(email);
            UserController.updateUser( userUpdateRequest, userUpdateListener );
        } else {
            createAccount();
        }
    }

    /**
     * Brings up an email login dialog, and leaves the user no choice but to connect, or hit back
     */
    public EmailConnectHelper( final Activity activity, final OnConnectListener listener ) {
        this.activity = activity;
        this.listener = listener;
        this.prefs = Preferences.getInstance();
        SpinnerHelper.showSpinner( activity );
        promptEmail();
    }

    private final UserController.UpdateListener userUpdateListener = new UserController.UpdateListener()
    {

        public void onSuccess() {
            SpinnerHelper.hideSpinner();
            promptUsernameOrFinish( UserType.NEW_USER );
        }

        public void onError( int errorCode, String message ) {
            // 2002: the email already belongs to an account
            if ( errorCode == 2002 ) {
                promptPassword();
            } else {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }
        }
    };

    /**
     * Creates an account with the passed email. Attempts to log in to this account, prompts for
     * password if it's associated with an account
     */
    private void createAccount() {
        UserController.createUser( email, new UserController.LoginListener()
        {

            public void onSuccess( LoginResponse response ) {
                SpinnerHelper.hideSpinner();
                promptUsernameOrFinish( UserType.EXISTING_USER );
            }

            public void onCancel() {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }

            public void onFailure( int errorCode, String message ) {
                // 2002 means the email already has an account, so the user must enter that
                // account's password. The flag is set on UserController before prompting.
                if ( errorCode == 2002 ) {
                    UserController.userFound = true;
                    promptPassword();
                } else {
                    listener.onCancel();
                    SpinnerHelper.hideSpinner();
                }
            }
        } );
    }

    /**
     * Shows the email prompt dialog and reports the result to the listener
     */
    private void promptEmail() {
        LoginDialogs.getEmailPrompt( activity, new UserController.LoginListener()
        {

            // The email dialog performs the login itself. Any success from it is reported as
            // NEW_USER.
            public void onSuccess( LoginResponse response ) {
                listener.onConnect( UserType.NEW_USER );
                SpinnerHelper.hideSpinner();
            }

            public void onCancel() {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }

            public void onFailure( int errorCode, String message ) {
                listener.onCancel();
                SpinnerHelper.hideSpinner();
            }

        }, new LoginDialogs.DialogListener()
            {

            // Lets the dialog bring the spinner back once it starts its own request.
            public void showSpinner() {
                SpinnerHelper.showSpinner( EmailConnectHelper.this.activity );
            }

        } ).show();
    }

    /**
     * Ensure this dialog is run on the UI thread
     */
    private void promptPassword() {
        // The builder is created here but shown through runOnUiThread below, because this method
        // is reached from UserController callbacks.
        final AlertDialog.Builder dialog = LoginDialogs.getPasswordPrompt( activity, email, new UserController.LoginListener()
                {

                    public void onSuccess( LoginResponse response ) {
                        SpinnerHelper.hideSpinner();
                        promptUsernameOrFinish( UserType.EXISTING_USER );
                    }

                    public void onCancel() {
                        listener.onCancel();
                    }

                    public void onFailure( int errorCode, String message ) {
                        SpinnerHelper.hideSpinner();
                        // Wrong-password style failures (4001, 401, FAILURE_FORGOT_PASSWORD) show
                        // the server message and reopen the prompt. The prompt repeats until a
                        // success, a cancel or some other error code.
                        if ( errorCode == 4001 || errorCode == 401 || errorCode == FAILURE_FORGOT_PASSWORD ) {
                            Toast.makeText(Application.getContext(),
                                    message, Toast.LENGTH_SHORT)
                                    .show();
                            promptPassword();
                        } else {
                            listener.onCancel();
                        }
                    }

                }, new LoginDialogs.DialogListener()
                    {

            @Override
            public void showSpinner() {
                SpinnerHelper.showSpinner( EmailConnectHelper.this.activity );
            }

        } );

        activity.runOnUiThread( new Runnable()
            {

            public void run() {
                // Hidden so no spinner stays up while the dialog waits for input.
                SpinnerHelper.hideSpinner();
                dialog.show();
            }
        }
                );
    }

    /**
     * If the user's name was auto-generated, we need to prompt for a name for this
     * user
     *
     * @param userType Was this a new or existing user
     */
    private void promptUsernameOrFinish( final UserType userType ) {
        // Fetched again because the login that just finished may have changed the stored name.
        prefs = Preferences.getInstance();
        if ( prefs.isNameAutoGenerated() ) {
            UserController.promptUsername( activity, Application.getContext().getString( R.string.prompt_username ),
                    prefs.getName(), new UserController.UpdateUsernameListener()
                    {

                @Override
                public void onSuccess() {
                    SpinnerHelper.hideSpinner();
                    listener.onConnect( userType );
                }

                @Override
                public void onCancel() {
                    SpinnerHelper.hideSpinner();
                    listener.onConnect( userType );
                }
            } );
        } else {
            SpinnerHelper.hideSpinner();
            listener.onConnect( userType );
        }
    }
}
