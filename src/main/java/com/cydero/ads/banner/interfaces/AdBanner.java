/*
 * Handle to a created banner that its holder can destroy.
 */
package com.cydero.ads.banner.interfaces;

public interface AdBanner {
    void destroy();
}
