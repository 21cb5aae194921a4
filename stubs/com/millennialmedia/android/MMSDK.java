// Stand-in for the Millennial Media SDK: set-up calls and the default view id of an ad.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public final class MMSDK {
    private static final int DEFAULT_AD_ID = View.generateViewId();

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }

    public static void setBroadcastEvents(boolean enable) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
