// Stand-in for the forked MoPub SDK's hook for server-named custom events on a MoPubView.
package com.mopub.mobileads;

public interface CustomEventListener {
    void onCustomEventReceived(MoPubView view, String event);
}
