/*
 * Tries a list of banner providers one after another until one does not fail, and fans activity
 * lifecycle events out to every provider. createBannerAd starts a fresh iterator over the list.
 * Each provider failure advances that same iterator, so list order sets priority. Created, loaded
 * and clicked events go straight through to the caller's listener, while a single provider failure
 * is absorbed. The caller receives a failure only when the list runs out, and its reason is then
 * NO_FILL.
 */
package com.cydero.ads.banner.mediators;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cydero.ads.banner.impls.EmptyAdBanner;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMediator implements BannerAdMediator {

    /**
     * The order of this list is the order in which providers are tried for each banner request.
     */
    protected final List<BannerAdProvider> providers = new ArrayList<>();

    @Override
    public void createBannerAd(final Activity activity,
                               final BannerProviderListener listener) {

        placeBannerAdForProvider(providers.iterator(), activity, listener);
    }

    /**
     * Recursive step over a shared iterator. Example with providers A and B: A fails, so B is
     * asked; if B fails too, the iterator is empty and NO_FILL goes out. An empty list reports
     * NO_FILL at once.
     */
    private void placeBannerAdForProvider(final Iterator<BannerAdProvider> iterator,
                                          final Activity activity,
                                          final BannerProviderListener listener) {
        if (iterator.hasNext()) {
            iterator.next().createBannerAd(activity, new BannerProviderListener() {
                @Override
                public void onBannerCreated(View view, AdBanner createdAd) {
                    listener.onBannerCreated(view, createdAd);
                }

                @Override
                public void onBannerAdLoaded() {
                    listener.onBannerAdLoaded();
                }

                @Override
                public void onBannerLoadFailed(AdBanner adBanner,
                                               AdFailureReason adFailureReason) {
                    // The failing provider's banner and reason are dropped here; only the next
                    // provider's outcome reaches the caller.
                    placeBannerAdForProvider(iterator, activity, listener);
                }

                @Override
                public void onBannerClicked() {
                    listener.onBannerClicked();
                }
            });
        } else {
            if (listener != null) {
                // An EmptyAdBanner is passed because no provider produced a banner to hand back.
                listener.onBannerLoadFailed(new EmptyAdBanner(), AdFailureReason.NO_FILL);
            }
        }
    }

    /************************************************************************
     *
     *  Activity lifecycle callbacks
     *
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every provider gets each lifecycle event, whichever one served the last banner.
        for (BannerAdProvider provider : providers) {
            provider.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BannerAdProvider provider : providers) {
            provider.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (BannerAdProvider provider : providers) {
            provider.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BannerAdProvider provider : providers) {
            provider.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BannerAdProvider provider : providers) {
            provider.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (BannerAdProvider provider : providers) {
            provider.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (BannerAdProvider provider : providers) {
            provider.onActivityDestroyed(activity);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.None;
    }
}
