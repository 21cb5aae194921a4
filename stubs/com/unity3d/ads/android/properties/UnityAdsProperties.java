// Stand-in for the old Unity Ads SDK's shared state.
package com.unity3d.ads.android.properties;

import android.app.Activity;

public class UnityAdsProperties {
    public static Activity CURRENT_ACTIVITY;

    public static Activity getCurrentActivity() {
        return CURRENT_ACTIVITY;
    }
}
