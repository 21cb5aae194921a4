package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Wraps another CustomEventBanner to insert test failures: when the switch for the apparent class
 * is on, the load fails at once with NETWORK_TIMEOUT; otherwise a new wrapped banner is loaded
 * with the caller's listener.
 */
public abstract class AbstractCustomEventBannerSwitchBannerLoadingFailureProxy extends CustomEventBanner {
    CustomEventBanner underlyingCustomEventBanner;

    public abstract Class<? extends CustomEventBanner> getApparentClass();

    public abstract CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass();

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(getApparentClass())) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        } else {
            underlyingCustomEventBanner = instantiateUnderlyingCustomEventBannerSubclass();
            underlyingCustomEventBanner.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
        }
    }

    @Override
    protected void onInvalidate() {
        if (underlyingCustomEventBanner != null) {
            underlyingCustomEventBanner.onInvalidate();
        }
    }
}
