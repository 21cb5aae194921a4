// Stand-in for the old Google AdMob SDK: an ad request (targeting is not used by the blank ad).
package com.google.ads;

import android.location.Location;

public class AdRequest {
    public AdRequest setLocation(Location location) {
        return this;
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
