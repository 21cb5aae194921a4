/*
 * Immutable record of one ad event: its type, failure reason, network, ad type and mediator, plus
 * optional reward item and value. Instances are built by AdEventManager in the same package and
 * handed unchanged to each listener.
 */
package com.cydero.ads.utils.analytics;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdMediator;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

public class AdEvent {

    /**
     * Shared placeholder event whose enum fields are all NONE or None and whose reward fields are
     * null.
     */
    public static final AdEvent emptyEvent = new AdEvent(EventType.NONE, AdFailureReason.NONE, AdNetwork.None, AdType.NONE, AdMediator.None, null, null);

    public final EventType eventType;
    public final AdFailureReason failureReason;
    public final AdNetwork network;
    public final AdType adType;
    public final AdMediator mediator;

    /**
     * Both reward fields are null unless the seven-argument constructor is given values.
     */
    public final String rewardItem;
    public final String rewardValue;

    /**
     * Sets both reward fields to null, for events that carry no reward.
     */
    protected AdEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, AdMediator mediator) {
        rewardItem = null;
        rewardValue = null;
        this.eventType = eventType;
        this.failureReason = failureReason;
        this.network = network;
        this.adType = adType;
        this.mediator = mediator;
    }

    protected AdEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, AdMediator mediator, String rewardItem, String rewardValue) {
        this.rewardItem = rewardItem;
        this.rewardValue = rewardValue;
        this.eventType = eventType;
        this.failureReason = failureReason;
        this.network = network;
        this.adType = adType;
        this.mediator = mediator;
    }

}
