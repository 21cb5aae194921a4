/*
 * Holds one offer wall conversion as read from JSON, exposing only its reward amount through a
 * getter.
 */
package com.renvifen.core.ads.offerwall;

import com.google.gson.annotations.Expose;

public class OfferwallConversion {
    private final static String TAG = OfferwallConversion.class.getCanonicalName();

    @Expose
    private int rewardAmount;

    public int getRewardAmount() {
        return rewardAmount;
    }

}
