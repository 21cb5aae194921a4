/*
 * Adapts a BannerAdProvider to MoPub's CustomEventBanner contract. loadBanner hands an Activity
 * and a bridging listener to placeBannerAd, which by default asks the provider to create the
 * banner. The provider's callbacks are turned into MoPub banner listener calls. The AdBanner the
 * provider reports is kept so that onInvalidate can destroy it. Subclasses supply the concrete
 * provider type and may override placeBannerAd.
 */
package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.manager.enums.AdFailureReason;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Generic wrapper class around our own {@link BannerAdProvider} implementations for custom events for MoPub banners.
 * This class may be subclassed to define different implementations.
 */
public abstract class MopubBannerWrapper<T extends BannerAdProvider> extends CustomEventBanner {
    @Nullable
    private AdBanner adBanner;

    protected final T provider;

    public MopubBannerWrapper(T provider) {
        this.provider = provider;
    }

    @Override
    protected void loadBanner(Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The provider needs an Activity, so any other Context fails the load at once with
        // UNSPECIFIED, without reaching the provider.
        if (context instanceof Activity) {
            placeBannerAd(provider, (Activity) context, serverExtras, new BannerProviderListener() {
                View bannerView;

                @Override
                public void onBannerCreated(View view, AdBanner banner) {
                    // onBannerAdLoaded carries no view, so the provider must call onBannerCreated
                    // first for MoPub to receive this cached view.
                    bannerView = view;
                    adBanner = banner;
                }

                @Override
                public void onBannerAdLoaded() {
                    customEventBannerListener.onBannerLoaded(bannerView);
                }

                @Override
                public void onBannerLoadFailed(AdBanner adBanner, AdFailureReason adFailureReason) {
                    // Every provider failure reason becomes MoPubErrorCode.UNSPECIFIED.
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                }

                @Override
                public void onBannerClicked() {
                    customEventBannerListener.onBannerClicked();
                }
            });
        } else {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Destroys {@link #adBanner}, if any.
     */
    @Override
    protected void onInvalidate() {
        if (adBanner != null) {
            adBanner.destroy();
            // Clearing the reference makes a second invalidation do nothing.
            adBanner = null;
        }
    }

    public T getProvider() {
        return provider;
    }

    // The server extras are not used; the provider relies on the Application defined config
    protected void placeBannerAd(T provider, Activity activity, Map<String, String> serverExtras,
                                 BannerProviderListener listener) {
        provider.createBannerAd(activity, listener);
    }
}
