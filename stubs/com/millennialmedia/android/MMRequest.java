// Stand-in for the Millennial Media SDK: an ad request (targeting is not used by the blank ad).
package com.millennialmedia.android;

import android.location.Location;

public class MMRequest {
    public static void setUserLocation(Location location) {
    }
}
