/*
 * Holds the two login steps that can follow a step, one for success and one for failure, and runs
 * the chosen one with the given Bundle. Either step may be left null; executing a null step throws
 * NullPointerException, and hasSuccessStep and hasFailureStep let a caller check first.
 */
package com.renvifen.core.modules.login;

import android.os.Bundle;

public class DecisionPoint {

    private LoginStep mSuccessStep;
    private LoginStep mFailureStep;

    public void executeSuccess(Bundle data) {
        mSuccessStep.execute(data);
    }

    public void executeFailure(Bundle data) {
        mFailureStep.execute(data);
    }

    /**
     * The constructor is private, so Builder.build is the only way to create one.
     */
    private DecisionPoint(LoginStep successStep, LoginStep failureStep) {
        mSuccessStep = successStep;
        mFailureStep = failureStep;
    }

    public boolean hasSuccessStep() {
        return mSuccessStep != null;
    }

    public boolean hasFailureStep() {
        return mFailureStep != null;
    }

    public static class Builder {
        private LoginStep successStep = null;
        private LoginStep failureStep = null;

        public Builder withSuccessStep(LoginStep step) {
            successStep = step;
            return this;
        }

        public Builder withFailureStep(LoginStep step) {
            failureStep = step;
            return this;
        }

        public DecisionPoint build() {
            return new DecisionPoint(successStep, failureStep);
        }
    }
}
