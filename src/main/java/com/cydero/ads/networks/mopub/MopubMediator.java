/*
 * Adapts the MoPub SDK to the app's interstitial and banner mediator interfaces, forwarding SDK
 * callbacks to provider listeners and posting an analytics event for each stage. An interstitial
 * goes through loadInterstitialAd, which attaches a load listener, and then showInterstitialAd,
 * which swaps in a show listener on the same SDK object. The fields moPubInterstitial and
 * showListener are the state these steps share with the activity lifecycle callbacks.
 * createBannerAd builds a banner view and hands it and a destroy handle to the caller before
 * loading it. Keyword store updates can turn off MoPub location awareness.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.util.Pair;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.cydero.ads.Ads;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdMediator;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Extending EmptyActivityLifecycleCallbacks lets the class override only the lifecycle hooks it
 * uses; it also listens to the keyword store from construction on.
 */
public class MopubMediator extends EmptyActivityLifecycleCallbacks implements
    InterstitialAdMediator, BannerAdMediator, KeywordStoreUpdateListener {

  MopubConfig config;
  MoPubInterstitial moPubInterstitial;
  KeywordStore keywordStore;
  /**
   * Notified in insertion order on every invalidation; registration refuses entries already
   * present.
   */
  private final List<InterstitialInvalidationListener> interstitialInvalidationListeners =
      new ArrayList<>();
  /**
   * True when the most recently resumed activity was one of the MoPub ad activities, so a return
   * from an ad can be detected on the next resume.
   */
  private boolean wasShowingMopubActivity;
  /**
   * Set by a successful show call and cleared when the ad is dismissed, fails to show, or the app
   * resumes a non-MoPub activity after a MoPub one; loadInterstitialAd reads it to avoid
   * destroying an ad that may still be on screen.
   */
  @Nullable
  private InterstitialProviderShowListener showListener;

  /**
   * Starts empty and is replaced only by a non-null map; every new interstitial receives it.
   */
  private Map<String, Object> localInterstitialExtras = new HashMap<>();

  /**
   * The latest banner view and its destroy handle; each createBannerAd call overwrites both.
   */
  MoPubView moPubView;
  AdBanner adBanner;

  public MopubMediator(MopubConfig config, KeywordStore keywordStore) {
    this.config = config;
    this.moPubInterstitial = null;
    this.keywordStore = keywordStore;
    // Registering here makes onKeywordStoreUpdate run for each later store change.
    this.keywordStore.addUpdateListener(this);
  }

  @Override
  public void loadInterstitialAd(Activity activity,
      InterstitialProviderLoadListener listener) {
    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
    // Each load builds a fresh interstitial and overwrites the field. Later show and destroy calls
    // act only on the newest one. One still on screen is destroyed by its show listener instead.
    if (moPubInterstitial != null && showListener == null) {
      moPubInterstitial.destroy();
    }
    // A protected factory, so a subclass can supply its own interstitial instance.
    moPubInterstitial = createInterstitialAd(activity, config.interstitialId);

    // Set keywords for the interstitial
    if (getKeywords() != null) {
      moPubInterstitial.setKeywords(getKeywords());
    }

    // Set extras for interstitial
    moPubInterstitial.setLocalExtras(getLocalInterstitialExtras());

    // Setup listener for operation
    DefaultInterstitialAdListener interstitialLoadListener =
        createInterstitialLoadListener(listener);
    // This listener stays attached until showInterstitialAd replaces it.
    moPubInterstitial.setInterstitialAdListener(interstitialLoadListener);

    // Start loading
    moPubInterstitial.load();
    // The request event names AdNetwork.None, while the later loaded or failed events name MoPub.
    postEventInterstitial(AdNetwork.None, EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE);
  }

  protected DefaultInterstitialAdListener createInterstitialLoadListener(
      final InterstitialProviderLoadListener listener) {
    return new DefaultInterstitialAdListener() {

      @Override
      public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
        listener.onInterstitialReady();
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_ATTEMPTED, AdFailureReason.NONE);
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE);
      }

      @Override
      public void onInterstitialFailed(MoPubInterstitial interstitial,
          MoPubErrorCode errorCode) {
        // Maps the SDK code to the app's reason, for example NETWORK_TIMEOUT becomes
        // NETWORK_ERROR.
        final AdFailureReason reason = getFailureReason(errorCode);
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
            new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(reason));
        // Invalidation listeners hear about the failure before the load listener does.
        invalidateInterstitial();
        listener.onInterstitialLoadFailure(reason);
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_ATTEMPTED, AdFailureReason.NONE);
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_LOAD_FAILED, reason);
        // The failed interstitial is destroyed, but the field is cleared only if it still points
        // at it, because a newer load may already have replaced the field.
        if (interstitial != null) {
          interstitial.destroy();
          if (interstitial == moPubInterstitial) {
            moPubInterstitial = null;
          }
        }
      }
    };
  }

  @Override
  public void showInterstitialAd(Activity activity,
      InterstitialProviderShowListener listener) {
    // Without a loaded, ready interstitial the show fails at once with NO_FILL.
    if (moPubInterstitial != null && moPubInterstitial.isReady()) {
      // Stored before showing so a load started while this ad is on screen leaves it alone.
      this.showListener = listener;

      // Set the new listener
      DefaultInterstitialAdListener interstitialShowListener =
          createInterstitialShowListener(listener);
      // From here on, SDK callbacks reach the show listener and no longer the load listener.
      moPubInterstitial.setInterstitialAdListener(interstitialShowListener);
      moPubInterstitial.show();
    } else {
      AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
          AdLog.reasonExtra(AdFailureReason.NO_FILL));
      invalidateInterstitial();
      listener.onInterstitialShowFailure(AdFailureReason.NO_FILL);
    }
  }

  protected DefaultInterstitialAdListener createInterstitialShowListener(
      final InterstitialProviderShowListener listener) {
    return new DefaultInterstitialAdListener() {
      @Override
      public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // If the SDK reports a load again while this listener is attached, the ad is shown
        // straight away.
        interstitial.setInterstitialAdListener(this);
        interstitial.show();
      }

      @Override
      public void onInterstitialFailed(MoPubInterstitial interstitial,
          MoPubErrorCode errorCode) {
        final AdFailureReason reason = getFailureReason(errorCode);
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
            new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(reason));
        if (interstitial != null) {
          // Detaching before destroying stops callbacks from the destroyed ad from reaching this
          // listener.
          interstitial.setInterstitialAdListener(null);
          interstitial.destroy();
        }
        // With showListener cleared, the next load may destroy the interstitial held in the field.
        showListener = null;
        listener.onInterstitialShowFailure(reason);
        // The analytics event records NO_AD_READY whatever the SDK code, while the caller gets the
        // mapped reason.
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_DISPLAY_FAILED, AdFailureReason.NO_AD_READY);
      }

      @Override
      public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
        listener.onInterstitialShown();
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_DISPLAYED, AdFailureReason.NONE);
      }

      @Override
      public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
        if (interstitial != null) {
          interstitial.setInterstitialAdListener(null);
          interstitial.destroy();
        }
        showListener = null;
        listener.onInterstitialDismissed();
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_DISMISSED, AdFailureReason.NONE);
      }

      @Override
      public void onInterstitialClicked(MoPubInterstitial interstitial) {
        postEventInterstitial(AdNetwork.MoPub, EventType.AD_CLICKED, AdFailureReason.NONE);
      }
    };
  }

  @Override
  public void invalidateInterstitial() {
    // Listeners must not register during this loop, since changing the ArrayList while iterating
    // it throws ConcurrentModificationException.
    for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
      listener.onInterstitialInvalidated(this);
    }
  }

  @Override
  public void registerInterstitialInvalidationListener(
      InterstitialInvalidationListener listener) {
    if (!interstitialInvalidationListeners.contains(listener)) {
      interstitialInvalidationListeners.add(listener);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Treats the ad as closed when a non-MoPub activity resumes right after a MoPub one. For
    // example, MoPubActivity resumes and the flag becomes true; the game activity then resumes, so
    // showListener is cleared.
    if (wasShowingMopubActivity && showListener != null && !isMopubActivity(activity)) {
      showListener = null;
    }

    // Updated after the check so it describes the activity just resumed.
    wasShowingMopubActivity = isMopubActivity(activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // An interstitial tied to the destroyed activity is invalidated, destroyed and dropped, so a
    // later show reports NO_FILL.
    if (moPubInterstitial != null && moPubInterstitial.getActivity()
        .equals(activity)) {
      invalidateInterstitial();
      moPubInterstitial.destroy();
      moPubInterstitial = null;
    }
  }

  /**
   * Matches the four MoPub activity types that a shown ad can open.
   */
  private static boolean isMopubActivity(Activity activity) {
    return activity instanceof MoPubActivity ||
        activity instanceof MraidActivity ||
        activity instanceof MraidVideoPlayerActivity ||
        activity instanceof MoPubBrowser;
  }

  protected MoPubInterstitial createInterstitialAd(final Activity activity, final String iid) {
    return new MoPubInterstitial(activity, iid);
  }

  protected MoPubView createMoPubBannerAd(final Activity activity) {
    return new MoPubView(activity);
  }

  @Override
  public void createBannerAd(Activity activity, @Nullable BannerProviderListener listener) {
    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_REQUESTED);
    moPubView = createMoPubBannerAd(activity);
    // Autorefresh lets the view reload ads on its own after the first load.
    moPubView.setAutorefreshEnabled(true);
    String keywords = getKeywords();
    if (keywords != null) {
      moPubView.setKeywords(keywords);
    }
    // The handle keeps the view created here, so it destroys only that view.
    final MoPubView bannerView = moPubView;
    adBanner = new AdBanner() {
      @Override
      public void destroy() {
        bannerView.destroy();
      }
    };
    if (listener != null) {
      // The caller receives the view and handle before loading starts, so it can place the view
      // while the ad loads.
      listener.onBannerCreated(moPubView, adBanner);
    }
    loadBannerAd(moPubView, listener, adBanner);
  }

  public Map<String, Object> getLocalInterstitialExtras() {
    return localInterstitialExtras;
  }

  public void setLocalInterstitialExtras(Map<String, Object> extras) {
    // A null map leaves the stored extras unchanged.
    if (extras != null) {
      localInterstitialExtras = extras;
    }
    if (moPubInterstitial != null) {
      moPubInterstitial.setLocalExtras(extras);
    }
  }

  /**
   * Sets the banner ad unit and listener just before the load request.
   */
  protected void loadBannerAd(MoPubView mw, @Nullable final BannerProviderListener listener, final AdBanner adBanner) {
    mw.setAdUnitId(config.bannerId);
    mw.setBannerAdListener(createBannerAdListener(listener, adBanner));
    mw.loadAd();
  }

  protected MoPubView.BannerAdListener createBannerAdListener(@Nullable final BannerProviderListener listener,
      final AdBanner adBanner) {
    return new EmptyBannerAdListener() {
      @Override
      public void onBannerLoaded(MoPubView banner) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
        if (listener != null) {
          listener.onBannerAdLoaded();
        }

        // The banner request event is posted only once a result arrives, followed by the attempt
        // and the outcome; a successful load also counts as displayed.
        postEventBanner(AdNetwork.None, EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE);
        postEventBanner(AdNetwork.MoPub, EventType.AD_ATTEMPTED, AdFailureReason.NONE);
        postEventBanner(AdNetwork.MoPub, EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE);
        postEventBanner(AdNetwork.MoPub, EventType.AD_DISPLAYED, AdFailureReason.NONE);
      }

      @Override
      public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_FAILED,
            new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(getFailureReason(errorCode)));
        if (listener != null) {
          listener.onBannerLoadFailed(adBanner, getFailureReason(errorCode));
        }

        postEventBanner(AdNetwork.None, EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE);
        postEventBanner(AdNetwork.MoPub, EventType.AD_ATTEMPTED, AdFailureReason.NONE);
        // The analytics event records NO_FILL whatever the SDK code, while the listener gets the
        // mapped reason.
        postEventBanner(AdNetwork.MoPub, EventType.AD_LOAD_FAILED, AdFailureReason.NO_FILL);
      }

      @Override
      public void onBannerClicked(MoPubView banner) {
        if (listener != null) {
          listener.onBannerClicked();
        }

        postEventBanner(AdNetwork.MoPub, EventType.AD_CLICKED, AdFailureReason.NONE);
      }
    };
  }

  /**
   * Each part is null-checked, so calling this before any banner exists does nothing.
   */
  public void destroyBannerAd() {
    if (adBanner != null) {
      adBanner.destroy();
    }
    if (moPubView != null) {
      moPubView.destroy();
    }
  }

  @Nullable
  protected String getKeywords() {
    // Reads the store through Ads rather than the keywordStore field; callers skip setting
    // keywords when this returns null.
    return Ads.getKeywordStore().toMopubString();
  }

  /**
   * NO_FILL maps to NO_FILL, NETWORK_TIMEOUT and NETWORK_INVALID_STATE map to NETWORK_ERROR, and
   * every other code maps to UNSPECIFIED; a null code makes the switch throw NullPointerException.
   */
  static AdFailureReason getFailureReason(MoPubErrorCode mopubError) {
    switch (mopubError) {
      case NO_FILL:
        return AdFailureReason.NO_FILL;
      case NETWORK_TIMEOUT:
      case NETWORK_INVALID_STATE:
        return AdFailureReason.NETWORK_ERROR;
      default:
        return AdFailureReason.UNSPECIFIED;
    }
  }

  @Override
  public AdNetwork network() {
    return AdNetwork.MoPub;
  }

  @Override
  public void onKeywordStoreUpdate(String key) {
    // Matches by substring, so any key containing "locationTracking" is checked.
    if (key.contains("locationTracking")) {
      setLocationTracking(key);
    }
  }

  private void setLocationTracking(String key) {
    String enabled = Ads.getKeywordStore().getString(key);
    // Only the value "mopub:false", in any letter case, disables location awareness; any other
    // value leaves the SDK setting as it is.
    if (enabled != null && enabled.equalsIgnoreCase("mopub:false")) {
      MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
    }
  }

  /**
   * Each post also writes a log line for the same event type.
   */
  private void postEventInterstitial(AdNetwork network, EventType eventType, AdFailureReason failureReason) {
    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, eventType);
    AdEventManager.postEvent(eventType, failureReason, network, AdType.INTERSTITIAL, AdMediator.MoPub);
  }

  private void postEventBanner(AdNetwork network, EventType eventType, AdFailureReason failureReason) {
    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, eventType);
    AdEventManager.postEvent(eventType, failureReason, network, AdType.BANNER, AdMediator.MoPub);
  }

}
