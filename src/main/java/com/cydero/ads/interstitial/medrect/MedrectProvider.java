package com.cydero.ads.interstitial.medrect;

import android.app.Activity;
import android.view.View;

import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for interstitial providers that show their ad view in MedrectFragment, using the settings
 * from the MedrectConfig passed to the constructor. displayMedrect translates the fragment's
 * callbacks into the provider show listener. Invalidation listeners are kept in a protected list
 * without duplicates, for subclasses to use.
 */
public abstract class MedrectProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {

    MedrectConfig config;
    protected final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();

    public MedrectProvider(MedrectConfig config) {
        this.config = config;
    }

    /**
     * Builder.show calls build, so a config with autoDismiss on and a zero timeout makes this
     * throw IllegalArgumentException, and a null adView does the same.
     */
    protected void displayMedrect(final Activity activity, View adView, final InterstitialProviderShowListener listener) {
        new MedrectFragment.Builder()
                .withAdView(adView)
                .withAutoDismiss(config.autoDismiss)
                .withRemoveAdsEnabled(config.removeAdsEnabled)
                .withTimeout(config.timeoutMillis)
                .withListener(new MedrectFragmentListener() {
                    @Override
                    public void onRemoveAdsClicked() {
                        // The activity that showed the ad is passed as the context for the
                        // remove-ads flow.
                        listener.onRemoveAds(activity);
                    }
                    @Override
                    public void onShown() {
                        AdLog.log(SystemLayer.PROVIDER, network(), AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                        listener.onInterstitialShown();
                    }
                    @Override
                    public void onDismissed() {
                        AdLog.log(SystemLayer.PROVIDER, network(), AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                        // Invalidating before telling the listener means the provider has already
                        // given up its shown ad by the time the caller reacts to the dismissal.
                        invalidateInterstitial();
                        listener.onInterstitialDismissed();
                    }
                }).show(activity);
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }
}
