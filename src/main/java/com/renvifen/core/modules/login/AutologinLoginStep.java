/*
 * Offers to sign the user in as an account found by AutologinController, and reports the result to
 * the login flow. execute pauses Unity lifecycle calls and shows the spinner. A direct autologin
 * success passes the step, a found candidate opens a confirm dialog, and a failure fails the step.
 * Accepting the dialog logs in as the candidate. If that account has Facebook, a Facebook login
 * follows, and its result changes the outcome only when storing the credentials fails.
 * analyticsParameters collects details that onSuccess and onFailure log with the prompt event, and
 * teardown turns the Unity lifecycle calls back on.
 */
package com.renvifen.core.modules.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.UnityGameFragment;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.OnNegativeResponseListener;
import com.renvifen.jarcore.login.AutologinController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.LoginResponse;

public final class AutologinLoginStep extends LoginStep {
    /**
     * Filled during one run, then logged with Action accept or cancel by whichever of onSuccess or
     * onFailure ends the run.
     */
    private Params analyticsParameters = new Params();

    public AutologinLoginStep(final LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle data) {
        // Paired with enableUnityLifecycleCalls in teardown, so the two calls wrap the whole step.
        UnityGameFragment.disableUnityLifecycleCalls();
        mLoginFlow.showSpinner();
        AutologinController.attemptAutologin(new AutologinController.AutologinListener() {
            @Override
            public void onSuccess() {
                AutologinLoginStep.this.onSuccess();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onCandidateAvailable(final AutologinGetResponse data) {
                analyticsParameters.put("UserName", data.getName()).put("UserID", data.getUserId());
                // One listener handles both the negative button and cancelling the dialog, so
                // every way of closing it without accepting fails the step.
                final OnNegativeResponseListener listener = new OnNegativeResponseListener() {
                    @Override
                    public void onNegativeResponse(DialogInterface dialogInterface) {
                        AutologinLoginStep.this.onFailure();
                    }
                };
                new AlertDialog.Builder(mLoginFlow.getActivity())
                        .setCancelable(true)
                        .setOnCancelListener(listener)
                        .setNegativeButton(R.string.autologin_confirm_button_negative, listener)
                        .setPositiveButton(R.string.autologin_confirm_button_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button is the only route to performAutologin. The
                                // spinner was already hidden right after the dialog was shown.
                                performAutologin(data);
                            }
                        })
                        .setMessage(Application.getContext().getString(R.string.autologin_confirm_x_name, data.getName()))
                        .show();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onFailure(int code, String message) {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onError(Throwable e) {
                // A connection error aborts the whole flow with a message instead of failing only
                // this step.
                mLoginFlow.onAbort(mLoginFlow.getActivity().getString(R.string.connection_unavailable));
            }
        });
    }

    private void performAutologin(final AutologinGetResponse matchingUser) {
        AutologinController.login(matchingUser, new UserController.LoginListener() {

            @Override
            public void onSuccess(final LoginResponse data) {
                // Records whether the candidate account has Facebook before deciding whether a
                // Facebook login follows.
                analyticsParameters.put("HasFBToken", matchingUser.hasFacebook());
                if (matchingUser.hasFacebook()) {
                    FacebookHelper.getInstance().login(mLoginFlow.getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            // Failing to store the Facebook credentials is the one Facebook
                            // outcome that fails the step and sets AcceptedFBPerms to false.
                            UserController.setCredentials(credentials, new UserController.UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    analyticsParameters.put("AcceptedFBPerms", true);
                                    AutologinLoginStep.this.onSuccess();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    analyticsParameters.put("AcceptedFBPerms", false);
                                    AutologinLoginStep.this.onFailure();
                                }
                            });
                        }
                    }, new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(String errorString) {
                            // A failed or cancelled Facebook login still ends the step in success,
                            // because the account login has already gone through. AcceptedFBPerms
                            // stays unset in that case.
                            AutologinLoginStep.this.onSuccess();
                        }
                    }, new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() {
                            AutologinLoginStep.this.onSuccess();
                        }
                    });
                } else {
                    AutologinLoginStep.this.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onFailure(int code, String message) {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }
        });
    }

    @Override
    protected void onSuccess() {
        // Every success path, including a failed or cancelled Facebook login, reaches this point
        // and is logged as accept.
        Application.getAnalytics().setUserId(String.valueOf(Preferences.getInstance().getUserId()));
        Application.getAnalytics().setUserName(Preferences.getInstance().getName());
        Application.getAnalytics().log(Analytics.LOGIN_autologin_prompt, analyticsParameters.put("Action", "accept"));
        Application.getAnalytics().log(Analytics.LOGIN_login_success, new Params().put("Method", "AutoLogin"));
        super.onSuccess();
    }

    @Override
    protected void onFailure() {
        // Every failure path is logged with Action cancel, including a failed account login after
        // the user accepted the dialog.
        Application.getAnalytics().log(Analytics.LOGIN_autologin_prompt, analyticsParameters.put("Action", "cancel"));
        super.onFailure();
    }

    @Override
    protected void teardown() {
        UnityGameFragment.enableUnityLifecycleCalls();
        super.teardown();
    }
}
