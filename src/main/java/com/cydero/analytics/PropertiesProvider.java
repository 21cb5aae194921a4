package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

import org.jetbrains.annotations.NotNull;

/**
 * Source of the device and user properties as one dictionary.
 */
public interface PropertiesProvider {

    /**
     * Get device properties. If values are not explicitly set, sets default values and returns them
     *
     * @return preference key and its values
     */
    @NotNull
    PrimitiveDictionary getProperties();
}
