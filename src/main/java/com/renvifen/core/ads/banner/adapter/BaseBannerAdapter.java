package com.renvifen.core.ads.banner.adapter;

import android.widget.RelativeLayout;

/**
 * A banner network of the old ad stack, driven by BannerManager: attached to the banner area once,
 * asked for an ad, and shown or hidden as the manager picks one.
 */
public interface BaseBannerAdapter {
    void attach(RelativeLayout layout);

    void show();

    void hide();

    void request();
}
