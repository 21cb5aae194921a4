/*
 * Log event for one bridge message, built with an Incoming or Outgoing subcategory and the message
 * text.
 */
package com.renvifen.bridge.log;

import com.renvifen.core.modules.harness.LogEvent;

public class BridgeMessageLogEvent extends LogEvent {
    private static final String TAG = BridgeMessageLogEvent.class.getCanonicalName();

    public BridgeMessageLogEvent(BridgeMessageLogEventSubcategory subcategory,
                                 String message) {
        super(subcategory, message);
    }

}
