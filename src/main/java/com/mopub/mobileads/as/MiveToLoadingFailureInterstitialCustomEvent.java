/*
 * Supplies the inherited loading-failure proxy with SimpleASInterstitial as the adapter to wrap
 * and WBASInterstitialCustomEvent as the class to report; MiveToLoggingInterstitialCustomEvent
 * wraps this class.
 */
package com.mopub.mobileads.as;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBASInterstitialCustomEvent;

public class MiveToLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    private static final String TAG = MiveToLoadingFailureInterstitialCustomEvent.class.getCanonicalName();

    public MiveToLoadingFailureInterstitialCustomEvent(){
        super();
    }

    //region   Required Abstract Methods
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleASInterstitial.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        // SimpleASInterstitial passes this same class to its own load and failure log events, and
        // the logging layer returns it too, so every layer of this chain reports under one class.
        return WBASInterstitialCustomEvent.class;
    }

    //endregion

}
