// Stand-in for the Rhythm NewMedia SDK: the display ad view of a given format and placement.
package com.rhythmnewmedia.sdk.display;

import android.content.Context;
import android.content.res.Configuration;

@SuppressWarnings("unchecked")
public class RhythmDisplayAdView extends AdView {
    public RhythmDisplayAdView(Context context, AdUnit unit, DisplayAdPlacement placement) {
        super(context);
    }

    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void enableVideoCache(boolean enable) {
    }

    public void setAdControlListener(AdControlListener listener) {
    }

    @Override
    protected void onReady() {
        listener.onAdReady(this, new AdStatus());
    }
}
