/*
 * Runs login as an ordered list of decision points, each holding an optional step for the success
 * path and one for the failure path. A step reports back through onSuccess or onFailure, which
 * advance a shared index and run the next point's matching step; a point lacking that step is
 * skipped, and a failure with no failure step carries on as success. Once the index passes the
 * end, onComplete posts a login-complete event built from the stored session values, clears the
 * running flag, and then calls the listener or navigates home. The running flag is static, so
 * start and forceStart ignore calls while any flow instance is running.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.push.PushController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class LoginFlow {

    public static final String EMAIL_KEY = "email";

    public static boolean analyticsHasLoggedRegistrationMatch = false;

    // Make sure only one login flow runs at a time
    private static boolean isLoginFlowRunning = false;

    private List<DecisionPoint> mDecisionPoints = new ArrayList<DecisionPoint>();
    /**
     * Index of the next decision point to run; it only moves forward, except that restart sets it
     * back to 0.
     */
    private int currentDecisionPointIndex = 0;
    private Activity mActivity;
    /**
     * When null, completion navigates home instead of calling back.
     */
    private OnCompleteListener mCompleteListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public LoginFlow(Activity activity) {
        mActivity = activity;
    }

    public void addDecisionPoint(DecisionPoint decisionPoint) {
        mDecisionPoints.add(decisionPoint);
    }

    /**
     * With stored credentials every decision point is skipped and completion fires at once;
     * otherwise the flow starts on the success path.
     */
    public void start() {
        if (isLoginFlowRunning) {
            return;
        }
        isLoginFlowRunning = true;

        boolean haveCredentials = Preferences.haveCredentials();
        if (haveCredentials) {
            // If we have a user, fire a success event and navigate to home.
            onComplete();
        } else {
            // No payload and the success path, so the first point's success step runs (autologin
            // in the default flow).
            proceed();
        }
    }

    /**
     * Ignores stored credentials and always walks the decision points.
     */
    public void forceStart() {
        if (isLoginFlowRunning) {
            return;
        }
        isLoginFlowRunning = true;
        proceed();
    }

    public void proceed() {
        proceedSuccess(null);
    }

    public void proceed(Bundle payload) {
        proceedSuccess(payload);
    }

    public void onSuccess() {
        proceedSuccess(null);
    }

    public void onFailure() {
        proceedFailure(null);
    }

    public void onSuccess(Bundle payload) {
        proceedSuccess(payload);
    }

    public void onFailure(Bundle payload) {
        proceedFailure(payload);
    }

    /**
     * Recurses past points with no success step until one has a step or the list ends; the index
     * is already advanced when the step runs, so its later report picks the following point.
     */
    private void proceedSuccess(Bundle payload) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            DecisionPoint currentDecisionPoint = mDecisionPoints.get(currentDecisionPointIndex);
            if (currentDecisionPoint.hasSuccessStep()) {
                currentDecisionPoint = mDecisionPoints.get(currentDecisionPointIndex);
                // Increment now before executing in the case the execution is asynchronous
                currentDecisionPointIndex++;
                currentDecisionPoint.executeSuccess(payload);
            } else {
                // Increment to the next point and recurse
                currentDecisionPointIndex++;
                proceedSuccess(payload);
            }
        } else {
            onComplete();
        }
    }

    /**
     * Picks the current point's failure step if it has one; otherwise moves on to the next point
     * and searches from there on the success path.
     */
    private void proceedFailure(Bundle payload) {
        if (currentDecisionPointIndex < mDecisionPoints.size()) {
            DecisionPoint currentDecisionPoint = mDecisionPoints.get(currentDecisionPointIndex);
            if (currentDecisionPoint.hasFailureStep()) {
                currentDecisionPoint = mDecisionPoints.get(currentDecisionPointIndex);
                // Increment now before executing in the case the execution is asynchronous
                currentDecisionPointIndex++;
                currentDecisionPoint.executeFailure(payload);
            } else {
                // Because there is no failure step, treat this as success so we can continue
                // Increment to the next point and recurse
                currentDecisionPointIndex++;
                proceedSuccess(payload);
            }
        } else {
            // This should never happen due to the non-state-dependent step, but covering the bases
            onComplete();
        }
    }

    /**
     * Failure chain, traced: autologin fails, so point 1 runs Facebook; if Facebook fails, point 2
     * runs account matching; if that fails, point 3 runs email account creation. The last point
     * holds invite friends on both paths, so any report from point 5 reaches it, and its own
     * report passes the end and completes.
     */
    public static LoginFlow constructDefaultLoginFlow(Activity activity, @Nullable OnCompleteListener listener) {

        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(listener);

        AutologinLoginStep autoLogin = new AutologinLoginStep(flow);
        FacebookLoginStep facebookLogin = new FacebookLoginStep(flow);
        AccountMatchingLoginStep accountMatch = new AccountMatchingLoginStep(flow);
        GoogleLoginStep googleLogin = new GoogleLoginStep(flow);
        EmailAccountCreationLoginStep emailAccountCreation = new EmailAccountCreationLoginStep(flow);
        EmailLoginStep emailLogin = new EmailLoginStep(flow);
        GuestLoginStep guestLogin = new GuestLoginStep(flow);
        InviteFriendsLoginStep inviteFriends = new InviteFriendsLoginStep(flow);

        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(autoLogin).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(facebookLogin).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(accountMatch).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(googleLogin).withFailureStep(emailAccountCreation).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(emailLogin).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withFailureStep(guestLogin).build());
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(inviteFriends).withFailureStep(inviteFriends).build());

        return flow;
    }

    /**
     * One point only: after Facebook reports success, the index (1) equals the size, so completion
     * fires; a failure finds no failure step, switches to the success path, sees the same end and
     * also completes.
     */
    public static LoginFlow constructFacebookLoginFlow(Activity activity, @Nullable OnCompleteListener listener) {

        LoginFlow flow = new LoginFlow(activity);
        flow.setOnCompleteListener(listener);

        FacebookLoginStep facebookLogin = new FacebookLoginStep(flow);
        flow.addDecisionPoint(new DecisionPoint.Builder().withSuccessStep(facebookLogin).build());
        return flow;
    }

    public void showSpinner() {
        SpinnerHelper.showSpinner(mActivity);
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * Clears the running flag before the listener runs, so the listener can start another flow.
     */
    private void onComplete() {
        hideSpinner();

        // Fire a success event and navigate to home.
        Preferences prefs = Preferences.getInstance();
        Application.getEventBus().post(new LoginService.LoginCompleteEvent(prefs.getSessionToken(), prefs.getUserId(), prefs.getAccessToken()));
        isLoginFlowRunning = false;

        if (mCompleteListener != null) {
            mCompleteListener.onComplete();
        } else {
            navigateToHome();
        }
    }

    /**
     * Push starts first in every case.
     */
    private void navigateToHome() {
        PushController.start();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intents.Builder builder = new Intents.Builder("home.VIEW");
                    mActivity.startActivity(builder.toIntent());
            }
        };

        // For the DICE game, a user who has not finished the tutorial and is not on a large tablet
        // goes to the tutorial screen, and this activity is finished; in every other DICE case the
        // home screen opens directly.
        if (Config.GAME == Enums.Games.DICE) {
            // If Dice tutorial is not finished
            if (!Preferences.getInstance().isFinishedTutorial() && !Config.isLargeTablet()) {
                Intents.Builder builder = new Intents.Builder("tutorial.VIEW");
                mActivity.startActivity(builder.toIntent());
                mActivity.finish();
            } else {
                runnable.run();
            }

        } else {
            // For other games, home navigation is passed as a runnable to FlowManager at this
            // injection point, along with the activity.
            FlowManager.execute(Flow.InjectionPoint.BaseLoginFragmentNavigateToHome, runnable, mActivity);
        }
    }

    /*
    This shouldn't be called unless a truly fatal error has occurred. The login flow will stop and
    restart at the beginning.
     */
    public void onAbort(String abortMessage) {
        // The running flag is left set, so the flow resumes via restart rather than start.
        hideSpinner();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(abortMessage);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                restart();
            }
        });
        builder.show();
    }

    /**
     * Resets to the first point and takes the success path with no payload, the same entry start
     * uses without credentials.
     */
    private void restart() {
        currentDecisionPointIndex = 0;
        proceed();
    }

    public Activity getActivity() {
        return mActivity;
    }
}
