/*
 * Creates a BridgeMessageLogEvent from a subcategory enum and a message, then adds it to
 * LogEventManager in the same step.
 */
package com.renvifen.bridge.log;

import com.renvifen.core.modules.harness.LogEventManager;

public final class BridgeMessageLogEventFactory {
    private static final String TAG = BridgeMessageLogEventFactory.class.getCanonicalName();

    private BridgeMessageLogEventFactory() {
    }

    public static void logBridgeMessageLogEventFactory(BridgeMessageLogEventSubcategoryEnum subcategoryEnum,
                                                       String message) {
        // The enum is unwrapped to the subcategory object it holds, because the event constructor
        // takes that object.
        LogEventManager.addLogEvent(new BridgeMessageLogEvent(
                subcategoryEnum.getBridgeMessageLogEventSubcategory(),
                message));
    }
}
