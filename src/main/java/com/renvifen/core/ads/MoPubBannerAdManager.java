/*
 * Manages one banner slot: a FrameLayout container that holds either a MoPubView or a failover
 * view, and which placeBanner moves between parent views. The constructor creates the container,
 * builds the MoPubView and starts a load through initialize, then registers on the event bus so
 * the container hides when ads become disabled. Load results arrive through the MoPubView
 * listeners; a failure hands off to MoPubClient, and the failover listener from
 * getBannerFailoverListener swaps views and schedules a restart runnable that calls loadBannerAd
 * again. The delegate hears at most once, after the first load succeeds or fails. removeBanner
 * destroys and nulls the MoPubView, and a later placeBanner rebuilds it through initialize.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.AbstractBannerFailoverManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.inventory.InventoryManager;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MoPubBannerAdManager {
    private static final String TAG = MoPubBannerAdManager.class.getCanonicalName();

    /**
     * Delay before MoPub is retried after a failover banner is shown.
     */
    private static final long kMoPubViewRestartTimeInMilliseconds = 30000;

    private Activity activity;
    private MoPubView moPubView;
    private View bannerFailoverView;
    private FrameLayout containerFrameLayout;
    /**
     * Set on the first failure and cleared only when a MoPub banner loads, so repeated failures in
     * between trigger a single failover.
     */
    private boolean isFailingOver = false;
    MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate;
    /**
     * Becomes true after the first load outcome, success or failure, so onTriedToLoadFirstBanner
     * is called at most once per instance.
     */
    private boolean hasTriedToLoadFirstAd;
    private Runnable moPubViewRestartRunnable;
    private Handler moPubViewRestartHandler;

    /**
     * Stamped at the start of each load; while it is still null the logged load time is 0.
     */
    @Nullable
    private Date adLoadStartTime = null;

    public MoPubBannerAdManager(Activity activity, MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate) {
        this.moPubBannerAdManagerDelegate = moPubBannerAdManagerDelegate;
        hasTriedToLoadFirstAd = false;
        bannerFailoverView = null;
        // Created before initialize because useMoPubView adds the new MoPubView into this
        // container.
        containerFrameLayout = new FrameLayout(activity);
        initialize(activity);

        // set up moPubViewRestartRunnable
        moPubViewRestartRunnable = new Runnable() {
            public void run() {
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("returning from failover");
                loadBannerAd();
            }
        };
        // new Handler() binds to the constructing thread's Looper, so that thread must have one
        // and restarts run on it.
        moPubViewRestartHandler = new Handler();

        registerForInventoryEvents();
    }

    /**
     * The container shows either the MoPubView or a failover banner view.
     *
     * When a MoPub banner fails to load, a failover is triggered once
     * (further failures while failing over are ignored).
     *   - If the failover banner loads, it is shown and the MoPubView
     *     is reloaded after 30 seconds.
     *   - If the failover banner fails, the MoPubView is shown again
     *     and reloaded right away.
     *
     * When a MoPub banner loads, the container switches back to the
     * MoPubView and failing over is allowed again.
     */

    void initialize(Activity activity) {
        this.activity = activity;

        moPubView = new MoPubView(activity);
        // Puts the fresh MoPubView into the container before its first load.
        useMoPubView();

        String moPubBannerAdUnit = MoPubClient.getMoPubBannerAdUnit();
        moPubView.setAdUnitId(moPubBannerAdUnit);

        MoPubKeywords moPubKeywords = new MoPubKeywords();
        moPubView.setKeywords(moPubKeywords.toString());

        moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded(MoPubView moPubView) {
                handleBannerLoaded();
            }
        });

        moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(MoPubView moPubView) {
                handleBannerFailed();
            }
        });

        // Every call to initialize, from the constructor or from placeBanner after removeBanner,
        // starts a load right away.
        loadBannerAd();
    }

    public Activity getActivity() {
        return activity;
    }

    public void loadBannerAd() {
        if (!MoPubClient.adsEnabled()) {
            hideBannerAdView();
        } else if (null != moPubView) {
            // Start time used by the load and fail handlers to log elapsed milliseconds.
            adLoadStartTime = new Date();
            BannerAdLogEventController.logMoPubLifecycleAdLogEvent("load banner");
            moPubView.loadAd();
        }
    }

    public ViewGroup getBannerAdView() {
        return containerFrameLayout;
    }

    public void hideBannerAdView() {
        containerFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Reattaches the same container to a new parent; an Android view can have only one parent, so
     * it is detached from the current one first.
     */
    public void placeBanner(Activity activity, ViewGroup parentView, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity;

        if(null == moPubView) {
            // Rebuilds the MoPubView after removeBanner destroyed and nulled it.
            initialize(activity);
        }

        ViewGroup currentParent = (ViewGroup) containerFrameLayout.getParent();
        if(currentParent != null) {
            currentParent.removeView(containerFrameLayout);
        }

        parentView.addView(containerFrameLayout, layoutParams);
    }

    /**
     * Does nothing for a null parent; otherwise it detaches and empties the container, ignoring an
     * IllegalArgumentException from removal, then destroys the MoPubView while keeping the
     * container for reuse.
     */
    public void removeBanner(ViewGroup parentView) {
        if(parentView != null) {
            try {
                parentView.removeView(containerFrameLayout);
                containerFrameLayout.removeAllViews();
            } catch (IllegalArgumentException iae) {
                // Noop
            }

            activity = null;
            if(moPubView != null) {
                moPubView.destroy();
            }
            moPubView = null;
        }
    }

    /* Private Methods */

    private void handleBannerLoaded() {
        Date currentTime = new Date();
        // Example: a load started at 10000 ms and finished at 11200 ms logs "(1200ms)".
        long adLoadTimeInMilliseconds = (adLoadStartTime != null) ? (currentTime.getTime() - adLoadStartTime.getTime()) : 0;
        BannerAdLogEventController.logMoPubLifecycleAdLogEvent("banner ad loaded" + " (" + adLoadTimeInMilliseconds + "ms)");

        AdLogger.d("MoPub", "MoPubBannerAdManager: in OnAdLoaded.");
        // Switches back from any failover view and re-arms failover for the next failure.
        useMoPubView();
        isFailingOver = false;

        if(!hasTriedToLoadFirstAd) {
            AdLogger.d("MoPub", "MoPubBannerAdManager: first banner ad loaded.");
            hasTriedToLoadFirstAd = true;
            moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
        }
    }

    private void handleBannerFailed() {
        Date currentTime = new Date();
        long adLoadTimeInMilliseconds = (adLoadStartTime != null) ? (currentTime.getTime() - adLoadStartTime.getTime()) : 0;
        BannerAdLogEventController.logMoPubLifecycleAdLogEvent("banner ad failed" + " (" + adLoadTimeInMilliseconds + "ms)");

        AdLogger.d("MoPub", "MoPubBannerAdManager: in OnAdFailed.");

        // A failure while already failing over is only logged; MoPubClient is not asked for
        // another failover.
        if(isFailingOver) {
            AdLogger.d("MoPub", "Not failing over again!");
        } else {
            isFailingOver = true;
            BannerAdLogEventController.logMoPubLifecycleAdLogEvent("triggering failover");
            MoPubClient.handleBannerAdFailure();
            if(!hasTriedToLoadFirstAd) {
                AdLogger.d("MoPub", "MoPubBannerAdManager: first banner ad failed to load.");
                hasTriedToLoadFirstAd = true;
                moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
            }
        }
    }

    private void useMoPubView() {
        // With ads disabled the container's children are left unchanged.
        if (MoPubClient.adsEnabled()) {
          try {
              // The container holds one child at a time; errors here are logged and reported, not
              // rethrown.
              containerFrameLayout.removeAllViews();
              if(null != moPubView) {
                  ViewGroup.LayoutParams moPubViewLayoutParams = getContainedViewLayoutParams();
                  containerFrameLayout.addView(moPubView, moPubViewLayoutParams);
              }
          } catch(Exception e) {
              BannerAdLogEventController.logMoPubLifecycleAdLogEvent(e.getMessage());
              AdLogger.e(TAG,"Error trying to use MoPub View.", e);
              Application.getAnalytics().log(e);
          }
        }
    }

    private void useBannerFailoverView() {
        if (MoPubClient.adsEnabled()) {
            try {
                containerFrameLayout.removeAllViews();
                if(null != bannerFailoverView) {
                    ViewGroup.LayoutParams bannerFailoverViewLayoutParams = getContainedViewLayoutParams();
                    containerFrameLayout.addView(bannerFailoverView, bannerFailoverViewLayoutParams);
                }
            } catch(Exception e) {
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent(e.getMessage());
                AdLogger.e(TAG,"Error trying to use failover View.", e);
                Application.getAnalytics().log(e);
            }
        }
    }

    private ViewGroup.LayoutParams getContainedViewLayoutParams() {
        // The child fills the container; the bottom-center gravity matters only when the child
        // measures smaller than its slot.
        FrameLayout.LayoutParams containedViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                          ViewGroup.LayoutParams.MATCH_PARENT);
        containedViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return containedViewLayoutParams;
    }

    public AbstractBannerFailoverManager.BannerFailoverListener getBannerFailoverListener() {
        return new AbstractBannerFailoverManager.BannerFailoverListener() {

            @Override
            public void bannerFailoverLoaded(View view) {
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("failover banner loaded");
                bannerFailoverView = view;
                useBannerFailoverView();
                // The failover stays visible for 30000 ms before the runnable reloads MoPub.
                setupMoPubViewRestartHandler(kMoPubViewRestartTimeInMilliseconds);
            }

            @Override
            public void bannerFailoverFailed(MoPubErrorCode moPubErrorCode) {
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("failover banner failed");
                // Restores the MoPubView and posts an immediate retry with a zero delay.
                useMoPubView();
                setupMoPubViewRestartHandler(0);
            }
        };
    }

    /**
     * Cancelling first keeps at most one restart pending; for example, a failover that loads and
     * then fails within 30 s replaces the 30 s restart with an immediate one.
     */
    private void setupMoPubViewRestartHandler(long moPubViewRestartTimeInMilliseconds) {
        // Replace any existing restart handler with a fresh one:
        moPubViewRestartHandler.removeCallbacks(moPubViewRestartRunnable);

        // Register a new MoPubView restart handler with the passed-in delay:
        moPubViewRestartHandler.postDelayed(moPubViewRestartRunnable, moPubViewRestartTimeInMilliseconds);
    }

    private void registerForInventoryEvents() {
        Application.getEventBus().register(this); // Ads removal
    }

    /**
     * Respond to Inventory Change Events
     * @param inventoryChangeEvent The Inventory Change Event
     */
    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryChangeEvent inventoryChangeEvent) {
      // Only hides on a change; the container is not shown again here when ads become enabled.
      boolean adsEnabled = MoPubClient.adsEnabled();
      if (!adsEnabled) {
        hideBannerAdView();
      }
    }

    /**
     * Called once, after the first banner load succeeds or fails.
     */
    public interface MoPubBannerAdManagerDelegate {
        void onTriedToLoadFirstBanner();
    }
}
