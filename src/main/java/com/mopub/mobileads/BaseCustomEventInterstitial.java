/*
 * Abstract interstitial adapter base with empty recording hooks that subclasses may override. Its
 * `loadInterstitial` calls `recordInitialized` and then keeps the listener in a protected field,
 * which subclasses can use directly or read through the public getter.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class BaseCustomEventInterstitial extends CustomEventInterstitial {
	
    protected CustomEventInterstitialListener customEventInterstitialListener;
    public CustomEventInterstitialListener getCustomEventInterstitialListener() {
        return customEventInterstitialListener;
    }
	
	protected void recordInitialized() {
    }

    protected void recordDeviceInfoString(String deviceInfoString) {
    }

    protected void recordRequested() {
    }
    
    protected void recordReceived() {
    }

    protected void recordLoaded() {
    }
    
    protected void recordFailedToReceive() {
    }
    
    protected void recordFailedToLoad() {
    }

    protected void recordShown() {
    }

    protected void recordNotLoadedWhenToldToShow() {
    }
    
    protected void recordSuccess() {
    }
    
    protected void recordFailure() {
    }
    
    protected void recordClick() {
    }
    
    /**
     * Subclasses that override this should call super. Otherwise `recordInitialized` is skipped
     * and the listener field stays null.
     */
    @Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
        recordInitialized();
        this.customEventInterstitialListener = customEventInterstitialListener;
	}

}
