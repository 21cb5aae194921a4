/*
 * A login screen offers three starts: playing as a guest, Facebook sign-in, or registering an
 * email. It is built on BaseLoginFragment, whose loginHandler, action field, spinner,
 * facebookListener, facebookHelper and policy link listeners it uses. onCreateView only finds and
 * caches the views, and onViewCreated attaches the listeners, so the views must exist first. Each
 * path sets the inherited action before starting its request. Errors come back through onError,
 * which handles status 4003 itself and passes every other status to the base class.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.UserController;

public class GuestEnabledLoginFragment extends BaseLoginFragment {

    private static final String TAG = GuestEnabledLoginFragment.class.getCanonicalName();
    private ImageButton facebookButton;
    private ImageButton emailButton;
    private LinearLayout emailLayout;
    private EditText emailInput;
    private ImageButton playNowButton;
    private View background;
    private ScrollView scrollView;
    private ImageButton playAsGuestButton;
    private TextView privacyPolicy;
    private TextView termsAndConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_guest_fragment, container, false);
        facebookButton = (ImageButton) view.findViewById(R.id.facebookButton);
        emailButton = (ImageButton) view.findViewById(R.id.emailButton);
        emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
        emailInput = (EditText) view.findViewById(R.id.emailInput);
        playNowButton = (ImageButton) view.findViewById(R.id.playNowButton);
        // The root view serves as the background, so a tap on any empty area collapses the email
        // form.
        background = view;
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        playAsGuestButton = (ImageButton) view.findViewById(R.id.playAsGuestButton);
        privacyPolicy = (TextView) view.findViewById(R.id.privacyPolicy);

        termsAndConditions = (TextView) view.findViewById(R.id.termsAndConditions);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_guest, new Params()
                        .put("Action", "guest")
                        .put("Prompt", "initial"));
                // The spinner stays up until the result arrives. onError hides it on failure.
                showSpinner();
                action = Action.REGISTER;
                // Creates a user with no credentials, which is the guest path.
                UserController.createUser(loginHandler);
            }
        });
        privacyPolicy.setOnClickListener(privacyListener);
        termsAndConditions.setOnClickListener(termsListener);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Only fire on the ACTION_UP of the key otherwise we fire twice
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    // Redundant with submitEmail, which also sets REGISTER, but only for a valid
                    // address.
                    action = Action.REGISTER;
                    submitEmail();
                }
                return true;
            }
        });
        playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_facebook_clicked, new Params()
                        .put("Action", "facebook")
                        .put("Prompt", "initial"));
                action = Action.LOGIN_FB;
                // Records LOGIN_FB first, then delegates the sign-in to the inherited
                // facebookListener.
                facebookListener.onClick(v);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.LOGIN_connect_email_clicked, new Params()
                        .put("Action", "email")
                        .put("Prompt", "initial"));
                emailLayout.setVisibility(View.VISIBLE);
                emailButton.setVisibility(View.GONE);
            }
        });
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmail();
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmail();
                return false;
            }
        });
    }

    @Override
    protected void onError(int status, String message) {
        // The spinner is hidden before the branch, so it is gone in both cases. The 4003 retry
        // runs without showing it again.
        hideSpinner();
        switch (status) {
            case 4003:
                // For status 4003 it retries by creating a user from the Facebook credentials held
                // by facebookHelper.
                UserController.createUser(facebookHelper.getCredentials(), loginHandler);
                break;
            default:
                super.onError(status, message);
                break;
        }

    }

    /**
     * A valid address is logged, marked as REGISTER and handed to EmailConnectHelper. An invalid
     * one only shows a toast.
     */
    private void submitEmail() {
        final String email = emailInput.getText().toString();
        boolean validEmail = UserValidator.isValidEmail(email);
        if (validEmail) {
            Application.getAnalytics().log(Analytics.LOGIN_connect_email_submit);
            action = Action.REGISTER;
            try {
                EmailConnectHelper.connect(getCheckedActivity(), email, new EmailConnectHelper.OnConnectListener() {

                    @Override
                    public void onConnect(EmailConnectHelper.UserType userType) {
                        // Email success reuses the normal login success path, passing null.
                        loginHandler.onSuccess(null);
                    }

                    @Override
                    public void onCancel() { }
                });
            } catch (BaseFragment.FragmentException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hideEmail() {
        boolean wasVisible = false;
        if (emailLayout.getVisibility() == View.VISIBLE) {
            wasVisible = true;
            emailLayout.setVisibility(View.GONE);
            emailButton.setVisibility(View.VISIBLE);
        }
        return wasVisible;
    }

    @Override
    public boolean onBackPressed() {
        return hideEmail();
    }
}
