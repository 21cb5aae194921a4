package com.renvifen.bridge.log;

import android.graphics.Color;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;

/**
 * Pairs each bridge log direction with its subcategory object: Incoming is shown in green and
 * Outgoing in red. It also exposes the subcategories as a list of the general LogEventSubcategory
 * type.
 */
public enum BridgeMessageLogEventSubcategoryEnum {
    /**
     * This constructor runs once per constant, so each direction shares a single subcategory
     * instance across all the events logged with it.
     */
    INCOMING(new BridgeMessageLogEventSubcategory("Incoming", Color.GREEN)),
    OUTGOING(new BridgeMessageLogEventSubcategory("Outgoing", Color.RED));

    /**
     * It is assigned only by the constructor and never changed afterwards.
     */
    private BridgeMessageLogEventSubcategory bridgeMessageLogEventSubcategory;

    private BridgeMessageLogEventSubcategoryEnum(BridgeMessageLogEventSubcategory bridgeMessageLogEventSubcategory) {
        this.bridgeMessageLogEventSubcategory = bridgeMessageLogEventSubcategory;
    }

    public BridgeMessageLogEventSubcategory getBridgeMessageLogEventSubcategory() {
        return bridgeMessageLogEventSubcategory;
    }

    /* *************** */
    /* Static Methods  */
    /* *************** */

    public static final Function<BridgeMessageLogEventSubcategoryEnum, LogEventSubcategory> BRIDGE_MESSAGE_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION =
            new Function<BridgeMessageLogEventSubcategoryEnum, LogEventSubcategory>() {
                // This adapter unwraps a constant to its subcategory, widened to
                // LogEventSubcategory, for use with FP.map.
                @Override
                public LogEventSubcategory evaluate(final BridgeMessageLogEventSubcategoryEnum param) {
                    return param.getBridgeMessageLogEventSubcategory();
                }
            };

    /**
     * This applies the function above to each constant returned by values(), which gives one
     * subcategory per constant, two in all. The list is widened to LogEventSubcategory, so callers
     * can treat these entries like any other subcategory.
     */
    public static List<LogEventSubcategory> getSubcategoryList() {
        return FP.map(BRIDGE_MESSAGE_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION,
                Arrays.asList(BridgeMessageLogEventSubcategoryEnum.values()));
    }
}
