// Stand-in for MoPub's InMobi banner adapter: reports a loaded blank banner.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends CustomEventBanner {
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        listener.onBannerLoaded(new View(context));
    }

    @Override
    protected void onInvalidate() {
    }
}
