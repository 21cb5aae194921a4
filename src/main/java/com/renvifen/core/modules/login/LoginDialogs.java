/*
 * Builds the AlertDialog prompts used during login: one asks for an email to register, the other
 * asks for the password of an existing email and offers a forgot-password page. Each method
 * returns an unshown builder that the caller shows, and the outcome reaches the caller only
 * through the UserController.LoginListener, with DialogListener told when a submission starts so
 * it can show a spinner. Invalid input shows a toast and builds and shows a fresh prompt with the
 * same arguments, so the typed text is not kept.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import timber.log.Timber;

public class LoginDialogs {

    /**
     * dialogListener is called without a null check here, so callers must pass one.
     */
    public static AlertDialog.Builder getEmailPrompt(final Activity activity,
    final UserController.LoginListener listener, final DialogListener dialogListener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.email);

        return new AlertDialog.Builder(activity)
        .setMessage(R.string.enter_your_email_address)
        .setView(input)
        .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = input.getText().toString();
                if (UserValidator.isValidEmail(email)) {
                    dialogListener.showSpinner();

                    // A successful connect reports onSuccess with a null LoginResponse whatever
                    // the returned user type is, so the listener must accept null there.
                    EmailConnectHelper.connect(activity, email, new EmailConnectHelper.OnConnectListener() {
                        @Override
                            public void onConnect(EmailConnectHelper.UserType userType) {
                            listener.onSuccess(null);
                            }

                        @Override
                            public void onCancel() {
                            Timber.d("submitEmail EmailConnectHelper.OnConnectListener() onCancel");
                            listener.onCancel();
                            }
                    });
                } else {
                    // On an invalid email a new prompt replaces this one, since the button click
                    // has already closed it.
                    Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    getEmailPrompt(activity, listener, dialogListener).show();
                }
            }
        })
        .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the "maybe later" button and cancelling the dialog end as onCancel.
                listener.onCancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * Unlike the email prompt, dialogListener may be null here.
     */
    public static AlertDialog.Builder getPasswordPrompt(final Activity activity,
    final String email, final UserController.LoginListener listener, final DialogListener dialogListener) {
        final EditText input = new EditText(activity);
        // The password field masks input and turns off suggestions.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(R.string.password);

        return new AlertDialog.Builder(activity)
        .setMessage(activity.getString(R.string.prompt_password_existing_email, email))
        .setView(input)
        .setPositiveButton(R.string.prompt_password_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = input.getText().toString();
                if (UserValidator.isValidPassword(password)) {
                    if (dialogListener != null) {
                        dialogListener.showSpinner();
                    }
                    // The credentials are stored under "Password" and "Email" before
                    // UserController.login is called, which receives no credentials as arguments.
                    Preferences.set("Password", password);
                    Preferences.set("Email", email);
                    SpinnerHelper.showSpinner(activity);
                    // The wrapper forwards success, cancel and failure unchanged to the caller's
                    // listener.
                    UserController.login(new UserController.LoginListener() {
                        @Override
                            public void onSuccess(LoginResponse loginResponse) {
                            listener.onSuccess(loginResponse);
                            }
                        @Override
                            public void onCancel() {
                            Timber.d("login onCancel");
                            listener.onCancel();
                            }
                        @Override
                            public void onFailure(int i, String s) {
                            listener.onFailure(i, s);
                            }
                    });
                } else {
                    Toast.makeText(Application.getContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                    getPasswordPrompt(activity, email, listener, dialogListener).show();
                }
            }
        })
        .setNegativeButton(R.string.prompt_password_not_me, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        })
        .setNeutralButton(R.string.prompt_password_retrieve_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The email is URI-encoded into the forgot-password page address so characters
                // such as + or @ survive the query string.
                WebViewDialog forgotPasswordDialog = WebViewDialog.newInstance("https://www.gamestudio.example/forgotpassword?email=" + Uri.encode(email));
                forgotPasswordDialog.setJavaScriptEnabled(true);
                forgotPasswordDialog.setListener(new WebViewDialog.WebViewDialogListener() {
                    @Override
                    public void onClose(WebViewDialog webViewDialog) {
                        // Closing the page reports a failure with FAILURE_FORGOT_PASSWORD and a
                        // retry message rather than a cancel.
                        listener.onFailure(EmailConnectHelper.FAILURE_FORGOT_PASSWORD, activity.getString(R.string.forgot_password_retry_message));
                    }
                    @Override
                    public boolean onNavigateUrl(WebViewDialog webViewDialog, String url) {
                        return false;
                    }
                });
                // The activity must be a BaseActivity, since the cast supplies the fragment
                // manager that shows the dialog.
                forgotPasswordDialog.show(((BaseActivity) activity).getSupportFragmentManager(), "forgot_password");
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * Lets the caller show its own spinner once a valid entry is submitted.
     */
    public interface DialogListener {
        void showSpinner();
    }
}
