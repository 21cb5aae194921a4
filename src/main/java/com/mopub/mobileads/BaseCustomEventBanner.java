/*
 * Abstract banner adapter base that stores the listener passed to `loadBanner` so subclasses can
 * fetch it later. It also provides empty recording hooks that subclasses may override for
 * lifecycle events.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class BaseCustomEventBanner extends CustomEventBanner {

    private CustomEventBannerListener mBannerListener;

    /**
     * Returns null until `loadBanner` has run. A subclass overriding `loadBanner` must call super
     * for this to return its listener.
     */
    CustomEventBannerListener getCustomEventBannerListener() {
        return mBannerListener;
    }

    /**
     * Every hook below does nothing here, so calling one has no effect unless a subclass overrides
     * it.
     */
    protected void recordInitialized() {}

    protected void recordDeviceInfoString(String deviceInfoString) {}

    protected void recordRequested() {}

    protected void recordReceived() {}

    protected void recordLoaded() {}

    protected void recordFailedToReceive() {}

    protected void recordFailedToLoad() {}

    protected void recordShown() {}

    protected void recordHidden() {}

    protected void recordNotLoadedWhenToldToShow() {}

    protected void recordSuccess() {}

    protected void recordFailure() {}

    protected void recordClick() {}

    @Override
    protected void loadBanner(Context context,
                              CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
    }
}
