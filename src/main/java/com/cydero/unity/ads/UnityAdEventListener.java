package com.cydero.unity.ads;

import com.cydero.ads.utils.analytics.AdEvent;
import com.cydero.ads.utils.analytics.AdEventListener;
import com.cydero.unity.UnitySupport;

import java.util.Locale;

/**
 * Forwards every ad SDK event to the TrackAd method of the Unity "AdsManager" object.
 */
public class UnityAdEventListener implements AdEventListener {
    private static final String TAG = UnityAdEventListener.class.getSimpleName();
    private static final String managingMethodNameTrackAd = "TrackAd";
    private static final String unityManagingGameObjectName = "AdsManager";

    @Override
    public void onReceiveEvent(AdEvent event) {
        // Forward the ad event to Unity as a comma-separated message.
        String msg = String.format(Locale.US, "%s,%s,%s,%s,%s", event.eventType, event.mediator, event.failureReason, event.network, event.adType);
        // Fields go in the order type, mediator, failure reason, network, ad type. Locale.US keeps
        // the formatting independent of the device locale.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameTrackAd, msg);
    }
}
