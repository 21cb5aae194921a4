/*
 * Carries two flags that COMMAND_UNITY_CORE_READY declares as its config payload, each read from
 * Config when the object is constructed.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Config;

public class CoreReadyDto {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = CoreReadyDto.class.getCanonicalName();

    public CoreReadyDto() {
        // Debug is on in test mode or when Config.DEBUG is set.
        isDebug = Config.isTestMode() || Config.DEBUG;
        useSplitView = Config.isLargeTablet();
    }

    @Expose private boolean isDebug;
    @Expose private boolean useSplitView;

}
