// Stand-in for Amazon Mobile Ads: targeting of a request (not used by the blank ad).
package com.amazon.device.ads;

public class AdTargetingOptions {
    public AdTargetingOptions enableGeoLocation(boolean enabled) {
        return this;
    }
}
