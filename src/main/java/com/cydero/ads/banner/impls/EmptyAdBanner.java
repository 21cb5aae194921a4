/*
 * Banner handle whose destroy does nothing, for when there is nothing to release.
 */
package com.cydero.ads.banner.impls;

import com.cydero.ads.banner.interfaces.AdBanner;

public class EmptyAdBanner implements AdBanner {
    @Override
    public void destroy() {
    }
}
