/*
 * A banner provider that also reports which ad network it represents.
 */
package com.cydero.ads.banner.interfaces;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface BannerAdMediator extends BannerAdProvider {
    AdNetwork network();
}
