// Stand-in for the RFM (Rubicon) SDK: an ad request (its parameters are not used by the blank ad).
package com.rfm.sdk;

import android.location.Location;

public class MBSAdRequest {
    public void setAdDimensionParams(float width, float height) {
    }

    public void setLocation(Location location) {
    }

    public void setMBSParams(String server, String publisherId, String appId) {
    }
}
