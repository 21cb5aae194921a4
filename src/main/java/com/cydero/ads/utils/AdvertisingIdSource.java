/*
 * Supplies the advertising id; callers must handle a null result.
 */
package com.cydero.ads.utils;

import org.jetbrains.annotations.Nullable;

public interface AdvertisingIdSource {
    @Nullable
    String getAdvertisingId();
}
