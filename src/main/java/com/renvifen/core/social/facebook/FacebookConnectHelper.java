/*
 * Links a Facebook login to the app account and reports the result through OnConnectListener.
 * After the Facebook login, a session-create call is made with the token. In guest mode the
 * returned user is compared with the stored one and a switch-account dialog may follow; otherwise
 * the credentials are stored, a username prompt runs if the name was generated, and a user update
 * sends the token to the server. A spinner is shown before each network step. The instance holds
 * the activity, listener and context for the whole chain of callbacks.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.SessionCreateRequest;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import org.jetbrains.annotations.Nullable;

/**
 * Constructing this starts the Facebook login at once, and connect is the only entry point. A
 * null session response reaches neither listener callback.
 */
public class FacebookConnectHelper {

    private Activity activity;
    private OnConnectListener listener;

    /**
     * Used only in analytics params; the constructor always replaces this default.
     */
    private ConnectContext context = ConnectContext.UNKNOWN;

    private FacebookConnectHelper(Activity activity, OnConnectListener listener, ConnectContext context) {
        this.activity = activity;
        this.listener = listener;
        this.context = context;

        SpinnerHelper.showSpinner(activity);
        // Failure and cancellation both hide the spinner and report onCancel; the failure message
        // is dropped.
        FacebookHelper.getInstance().login(activity,
                new Authentication.OnAuthenticationSuccessListener() {
                    @Override
                    public void onAuthenticationSuccess(final Authentication.Credentials facebookCredentials) {
                        checkExistingUser(facebookCredentials);
                    }
                }, new Authentication.OnAuthenticationFailureListener() {
                    @Override
                    public void onAuthenticationFailure(String message) {
                        SpinnerHelper.hideSpinner();
                        listener.onCancel();
                    }
                }, new Authentication.OnAuthenticationCancelledListener() {
                    @Override
                    public void onAuthenticationCancelled() {
                        SpinnerHelper.hideSpinner();
                        listener.onCancel();
                    }
                });
    }

    /**
     * The new instance is not stored; the callbacks it passes to FacebookHelper keep it reachable.
     */
    public static void connect(Activity activity, OnConnectListener listener, ConnectContext context) {
        new FacebookConnectHelper(activity, listener, context);
    }

    private void checkExistingUser(final Authentication.Credentials credentials) {
        SessionCreateRequest request = new SessionCreateRequest(credentials.getToken());

        SpinnerHelper.showSpinner(activity);
        // The anonymous TypeToken subclass keeps the generic response type at runtime so the
        // response can be parsed as SessionCreateResponse.
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<SessionCreateResponse>(new TypeToken<APIResponse<SessionCreateResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<SessionCreateResponse> response) {
                SpinnerHelper.hideSpinner();
                // Guests go through the user-id comparison and a possible switch, while a
                // non-guest session attaches the credentials to the current account.
                if (Preferences.getInstance().isGuestMode()) {
                    promptSwitchAccount(credentials, response.getData());
                } else {
                    updateCredentials(credentials);
                }
            }

            @Override
            public void onError(Throwable e) {
                SpinnerHelper.hideSpinner();
                listener.onCancel();
            }

            @Override
            public void onFailure(APIResponse<SessionCreateResponse> response) {
                SpinnerHelper.hideSpinner();
                APIError error;
                // Error code 4003 is treated like success and attaches the credentials; a null
                // response, a missing error or any other code cancels.
                if (response != null && (error = response.getError()) != null && error.getCode() == 4003) {

                    updateCredentials(credentials);
                    return;
                }
                listener.onCancel();
            }
        });
    }

    private void promptSwitchAccount(final Authentication.Credentials facebookCredentials, final @Nullable SessionCreateResponse response) {
        if (response == null) {
            return;
        }
        Preferences preferences = Preferences.getInstance();
        // is the facebook id associated with the current user login, if so just update preferences & exit
        if (response.getUserId() == preferences.getUserId()) {
            // For the same user, the Facebook credentials are stored and the flow finishes with no
            // server update and no dialog.
            Preferences.set(facebookCredentials);
            listener.onConnect();
            Application.getAnalytics().log(Analytics.FB_connected);
            if (preferences.isGuestMode()) {
                // The Prompt param records which ConnectContext started the connect.
                Application.getAnalytics().log(Analytics.CYDERO_convert_guest, new Params().put("Prompt", context.toString()));
            }
        } else {
            // TODO perhaps this prompt should clone a generic alert, dialog, or custom dialog view
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setMessage(Application.getContext().getString(R.string.would_you_like_to_switch_to_your_existing_account__str___all_current_games_will_disappear_, response.getName()))
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Read before the reset and data wipe so the conversion event below
                            // reflects the state from before the switch.
                            boolean wasGuest = Preferences.getInstance().isGuestMode();
                            // The order is: reset preferences except credentials, wipe storage,
                            // then store the server user from response and put the Facebook
                            // credentials on top.
                            Preferences.resetAllButCredentials();
                            Application.getStorage().clearAllData();
                            Preferences.set(response);
                            Preferences.set(facebookCredentials);
                            Application.getAnalytics().log(Analytics.CYDERO_switch_accounts, new Params().put("Accept", 1));
                            if (wasGuest) {
                                Application.getAnalytics().log(Analytics.CYDERO_convert_guest, new Params().put("Prompt", context.toString()));
                            }
                            // The existing-user flow runs only when the switched-to account has
                            // finished the tutorial, which is checked after the new user was
                            // stored.
                            if (Preferences.getInstance().isFinishedTutorial()) {
                                FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, activity);
                            }
                            listener.onConnect();
                        }
                    }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Application.getAnalytics().log(Analytics.CYDERO_switch_accounts, new Params().put("Accept", 0));
                            // Declining logs Facebook out before reporting onCancel. Nothing from
                            // this login was stored in Preferences on this path, and current data
                            // is left untouched.
                            FacebookHelper.getInstance().logout();
                            listener.onCancel();
                        }
                    });
            // The show is posted to the activity's UI thread; the builder is final so the Runnable
            // can capture it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * persists credentials and if the username is generated, prompts user for a
     * name
     */
    private void updateCredentials(final Authentication.Credentials credentials) {
        Preferences preferences = Preferences.getInstance();

        // Saved before the name check because updateRemoteCredentials reads the token back through
        // getFBAT.
        Preferences.set(credentials);

        // A generated name triggers the username prompt, which ends in the same remote update
        // either way.
        if (preferences.isNameAutoGenerated()) {
            prompt(Application.getContext().getString(R.string.prompt_username));
        } else {
            updateRemoteCredentials();
        }
    }

    private void updateRemoteCredentials() {
        final Preferences preferences = Preferences.getInstance();

        UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
        request.setFacebookAccessToken(preferences.getFBAT());
        // The timeline flag is always sent as true.
        request.setFacebookTimelineEnabled(true);
        SpinnerHelper.showSpinner(activity);
        // Success reports onConnect; any error reports onCancel and shows the message as a toast.
        UserController.updateUser(request, new UserController.UpdateListener() {
            @Override
            public void onSuccess() {
                SpinnerHelper.hideSpinner();
                listener.onConnect();
            }

            @Override
            public void onError(int code, String message) {
                SpinnerHelper.hideSpinner();
                listener.onCancel();
                // "" + message turns a null message into the text "null" instead of passing null
                // to Toast.
                Toast.makeText(Application.getContext(), "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void prompt(final String title) {
        // UserController.promptUsername is called on the UI thread. Both success and cancel
        // continue to the remote update, so skipping the name still sends the token.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserController.promptUsername(activity, title, new UserController.UpdateUsernameListener() {
                    @Override
                    public void onSuccess() {
                        updateRemoteCredentials();
                    }

                    @Override
                    public void onCancel() {
                        updateRemoteCredentials();
                    }
                });
            }
        });
    }

    /**
     * onConnect follows an attached or switched account. onCancel covers login failure or cancel,
     * a failed session or update call, and a declined switch.
     */
    public interface OnConnectListener {
        void onConnect();

        void onCancel();
    }
}
