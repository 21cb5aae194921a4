/*
 * Creates a banner for an activity and reports the outcome through the listener; it also receives
 * activity lifecycle events.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;
import android.app.Application;

public interface BannerAdProvider extends Application.ActivityLifecycleCallbacks {
    void createBannerAd(Activity activity, BannerProviderListener listener);
}
