/*
 * Log subcategory with a name and a display colour. Its category is fixed to the bridge-message
 * category, whatever name it is given.
 */
package com.renvifen.bridge.log;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import org.jetbrains.annotations.NotNull;

public class BridgeMessageLogEventSubcategory extends LogEventSubcategory {
    private static final String TAG = BridgeMessageLogEventSubcategory.class.getCanonicalName();

    public BridgeMessageLogEventSubcategory(@NotNull String name, int color) {
        super(name, color);
    }

    /**
     * This returns the same category constant for every instance, so Incoming and Outgoing entries
     * group together.
     */
    @NotNull
    @Override
    public LogEventCategory getLogEventCategory() {
        return BridgeMessageLogEventCategory.BRIDGE_MESSAGE_LOG_EVENT_CATEGORY;
    }

}
