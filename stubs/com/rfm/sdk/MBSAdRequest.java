// Stand-in for the RFM (Rubicon) SDK: an ad request; the view fills the size it asks for.
package com.rfm.sdk;

import android.location.Location;

public class MBSAdRequest {
    float width, height;

    public void setAdDimensionParams(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setLocation(Location location) {
    }

    public void setMBSParams(String server, String publisherId, String appId) {
    }
}
