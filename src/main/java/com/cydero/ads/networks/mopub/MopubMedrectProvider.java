/*
 * Serves a MoPub medium-rectangle banner as an interstitial. loadInterstitialAd builds and loads a
 * new MoPubView, and showInterstitialAd passes that view to the inherited displayMedrect. The view
 * field is the only state: invalidateInterstitial destroys it and notifies the inherited
 * invalidation listeners, and onActivityPaused calls it, so a show after a pause needs a fresh
 * load first.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.location.Location;
import android.util.Pair;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.ads.Ads;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.interstitial.medrect.MedrectProvider;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import org.jetbrains.annotations.Nullable;

public class MopubMedrectProvider extends MedrectProvider implements InterstitialAdProvider {

  private final MopubConfig mopubConfig;
  /**
   * Null before the first load and after each invalidation.
   */
  @Nullable
  private MoPubView moPubView;

  public MopubMedrectProvider(MedrectConfig config, MopubConfig mopubConfig) {
    super(config);
    this.mopubConfig = mopubConfig;
  }

  @Override
  public void loadInterstitialAd(Activity activity,
      final InterstitialProviderLoadListener listener) {
    moPubView = new MoPubView(activity);
    String keywords = Ads.getKeywordStore().toMopubString();
    if (keywords != null) {
      moPubView.setKeywords(keywords);
    }
    // The location is set only when Utils can supply one.
    Location location = Utils.getLocation(activity);
    if (location != null) {
      moPubView.setLocation(location);
    }
    moPubView.setAdUnitId(mopubConfig.medrectId);
    // This listener reports only load outcomes; display is left to displayMedrect.
    moPubView.setBannerAdListener(new EmptyBannerAdListener() {
      @Override
      public void onBannerLoaded(MoPubView banner) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
        listener.onInterstitialReady();
      }

      @Override
      public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // Reuses the mediator's error mapping, so NO_FILL stays NO_FILL and network timeouts
        // become NETWORK_ERROR.
        final AdFailureReason reason = MopubMediator.getFailureReason(errorCode);
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
            new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(reason));
        listener.onInterstitialLoadFailure(reason);
      }
    });
    AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
    moPubView.loadAd();
  }

  @Override
  public void showInterstitialAd(Activity activity,
      InterstitialProviderShowListener listener) {
    // A null view means nothing has loaded since the last invalidation, so the show fails with
    // NO_FILL.
    if (moPubView != null) {
      displayMedrect(activity, moPubView, listener);
    } else {
      AdFailureReason reason = AdFailureReason.NO_FILL;
      AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
          AdLog.reasonExtra(reason));
      listener.onInterstitialShowFailure(reason);
    }
  }

  @Override
  public void invalidateInterstitial() {
    // Destroying and clearing the view makes later shows fail with NO_FILL until the next load.
    if (moPubView != null) {
      moPubView.destroy();
      moPubView = null;
    }
    for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
      listener.onInterstitialInvalidated(this);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Any pause drops the loaded medrect.
    invalidateInterstitial();
  }

  @Override
  public AdNetwork network() {
    return AdNetwork.MoPubMedrect;
  }
}
