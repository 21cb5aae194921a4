package com.cydero.ads.utils.analytics;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdMediator;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.HashSet;
import java.util.Set;

/**
 * Static hub that passes each ad event to every registered listener. Dispatch is synchronous on
 * the caller's thread, and the registry is shared across the whole process.
 */
public class AdEventManager {

    /**
     * A HashSet ignores a listener that is registered twice, and it gives no fixed order in which
     * listeners are called.
     */
    private static Set<AdEventListener> listeners = new HashSet<AdEventListener>();

    public static void registerListener(AdEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never registered has no effect.
     */
    public static void unregisterListener(AdEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister from inside onReceiveEvent, because this loop is
     * iterating the same set.
     */
    public static void postEvent(AdEvent event) {
        for (AdEventListener listener : listeners) {
            listener.onReceiveEvent(event);
        }
    }

    public static void postEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, AdMediator mediator, String rewardItem, String rewardValue) {
        postEvent(new AdEvent(eventType, failureReason, network, adType, mediator, rewardItem, rewardValue));
    }

    /**
     * Builds an event with null reward fields.
     */
    public static void postEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, AdMediator mediator) {
        postEvent(new AdEvent(eventType, failureReason, network, adType, mediator));
    }

}
