// Stand-in for the Miveto SDK's ASVAdListener.
package com.miveto.sdk.utils;

public interface ASVAdListener {
    void attemptingToFetchAd(String message);

    void adOpened(boolean opened);

    void failedToReceiveAd(String reason);

    void userClosedAd(boolean closed);

    void userClickedThrough(boolean clicked);
}
