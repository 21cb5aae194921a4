/*
 * Base for one step of a login flow: a subclass implements execute and reports its result through
 * onSuccess or onFailure, each of which runs teardown first and then advances the owning flow to
 * its next decision point.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

public abstract class LoginStep {

    protected LoginFlow mLoginFlow;

    public LoginStep(LoginFlow loginFlow) {
        mLoginFlow = loginFlow;
    }

    public abstract void execute(Bundle payload);

    protected void teardown() {
        // Overridden by steps that need cleanup
    }

    protected void onSuccess() {
        onSuccess(null);
    }

    protected void onSuccess(Bundle payload) {
        teardown();
        mLoginFlow.onSuccess(payload);
    }

    protected void onFailure() {
        onFailure(null);
    }

    protected void onFailure(Bundle payload) {
        teardown();
        mLoginFlow.onFailure(payload);
    }

    /**
     * Puts the address under LoginFlow.EMAIL_KEY so it can be passed on as the payload to the next
     * step.
     */
    protected static Bundle wrapEmailInBundle(String emailAddress) {
        Bundle email = new Bundle();
        email.putString(LoginFlow.EMAIL_KEY, emailAddress);
        return email;
    }
}
