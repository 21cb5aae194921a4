/*
 * Declares the sign-in contract. login runs a provider's sign-in flow from the given activity and
 * reports the outcome through the success, failure or cancel listener. Afterwards, getCredentials
 * and isAuthenticated read the result, and logout ends the session. Credentials is a mutable
 * holder with a getter and setter for each of its four fields, filled by whichever implementation
 * signs in.
 */
package com.renvifen.core.social;

import android.app.Activity;

/**
 * Signs the user in with an outside account (Facebook, Google) and hands back the credentials the
 * game server takes.
 */
public interface Authentication {
    /**
     * Each outcome has its own listener: success receives the Credentials, failure a message
     * string, and cancellation receives nothing.
     */
    void login(Activity activity, OnAuthenticationSuccessListener onAuthenticationSuccessListener,
               OnAuthenticationFailureListener onAuthenticationFailureListener,
               OnAuthenticationCancelledListener onAuthenticationCancelledListener);

    void logout();

    Credentials getCredentials();

    boolean isAuthenticated();

    /**
     * The outside account types a Credentials can come from.
     */
    enum Provider {
        Facebook,
        Google
    }

    /**
     * Who signed in, through which provider, and the provider's access token.
     */
    class Credentials {
        /**
         * Every field starts null until its setter is called; nothing here checks that a field was
         * filled before it is read.
         */
        private Provider provider;
        private String token;
        private String userId;
        private String email;

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider provider) {
            this.provider = provider;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    interface OnAuthenticationSuccessListener {
        void onAuthenticationSuccess(Credentials credentials);
    }

    interface OnAuthenticationFailureListener {
        void onAuthenticationFailure(String message);
    }

    interface OnAuthenticationCancelledListener {
        void onAuthenticationCancelled();
    }
}
