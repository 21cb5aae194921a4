/*
 * Drives a Google Play Games sign-in with one lazily built GoogleApiClient and reports the result
 * as one of three events on the application event bus. setActivity must come before
 * beginUserInitiatedSignIn, because the client builder and any resolution use that activity. A
 * failed connect that has a resolution launches it for result. The host activity must then pass
 * its onActivityResult here, so that OK retries connect and a cancel or other result posts the
 * matching event.
 */
package com.renvifen.core.modules.googleGameCenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.renvifen.core.Application;

/**
 * Signs in to Google Play Games and reports the outcome on the event bus. A sign-in that needs the
 * user comes back through onActivityResult with request code 9001.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final int RC_SIGN_IN = 9001;

    public static class GooglePlusAuthenticationSuccessEvent {}

    public static class GooglePlusAuthenticationFailureEvent {}

    public static class GooglePlusAuthenticationCancelledEvent {}

    private Activity activity;
    private GoogleApiClient client;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void beginUserInitiatedSignIn() {
        if (client == null) {
            // Built once and reused, so later calls only reconnect the same client.
            client = new GoogleApiClient.Builder(activity)
                    .addApi(Games.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        client.connect();
    }

    public boolean isSignedIn() {
        return client != null && client.isConnected();
    }

    public GoogleApiClient getGamesClient() {
        return client;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the host and are ignored.
        if (requestCode != RC_SIGN_IN) return;
        if (resultCode == Activity.RESULT_OK) {
            // The user dealt with the problem, so connect is tried again; success comes back
            // through onConnected, a new failure through onConnectionFailed.
            client.connect();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Application.getEventBus().post(new GooglePlusAuthenticationCancelledEvent());
        } else {
            Application.getEventBus().post(new GooglePlusAuthenticationFailureEvent());
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Application.getEventBus().post(new GooglePlusAuthenticationSuccessEvent());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client; no event is posted for the suspension.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no activity or no resolution the failure is final and posted at once.
        if (result.hasResolution() && activity != null) {
            try {
                result.startResolutionForResult(activity, RC_SIGN_IN);
                // The outcome now arrives through onActivityResult with RC_SIGN_IN, so no event is
                // posted here.
                return;
            } catch (IntentSender.SendIntentException e) {
                // The resolution went away; fall through to a failure.
            }
        }
        Application.getEventBus().post(new GooglePlusAuthenticationFailureEvent());
    }
}
