/*
 * Static helpers that record a bridge message by its name() under the Incoming or Outgoing
 * subcategory. The private constructor blocks instances.
 */
package com.renvifen.bridge.log;

import com.renvifen.bridge.BridgeData;

public final class BridgeMessageLogEventController {
    private static final String TAG = BridgeMessageLogEventController.class.getCanonicalName();

    private BridgeMessageLogEventController() {
    }

    public static void logIncomingMessage(BridgeData.BridgeMessage message) {
        // A null message throws NullPointerException here, before anything is logged.
        BridgeMessageLogEventFactory.logBridgeMessageLogEventFactory(
                BridgeMessageLogEventSubcategoryEnum.INCOMING,
                message.name());
    }

    public static void logOutgoingMessage(BridgeData.BridgeMessage message) {
        BridgeMessageLogEventFactory.logBridgeMessageLogEventFactory(
                BridgeMessageLogEventSubcategoryEnum.OUTGOING,
                message.name());
    }

}
