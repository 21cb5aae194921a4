// Stand-in for the Rhythm NewMedia SDK: the interstitial view.
package com.rhythmnewmedia.sdk.display;

import android.content.Context;

public class InterstitialAdView extends AdView {
    public InterstitialAdView(Context context) {
        super(context);
    }
}
