/*
 * Keeps one FrameLayout container for banner ads and moves it between host activities. placeBanner
 * detaches the container from any old parent, adds it to the new one and asks the Ads library to
 * fill it, passing a listener that stores the placed banner and sends load and failure callbacks
 * to the handlers here. The first outcome, loaded or failed, notifies the delegate exactly once.
 * The first failure after a load calls the client's failure hook, and isFailingOver suppresses
 * repeats until a banner loads again. The manager registers on the event bus and hides the
 * container when an inventory change leaves ads disabled.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.inventory.InventoryManager;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class CyderoBannerAdManager {
	private static final String TAG = CyderoBannerAdManager.class.getCanonicalName();
	private static final long kMoPubViewRestartTimeInMilliseconds = 5 * 1000 * 6; // 30 seconds

	private Activity activity;
	private FrameLayout containerFrameLayout;
	private AdBanner mBanner = null;
	/**
	 * Set by the first failure and cleared by a successful load; failures in between are logged
	 * and otherwise ignored.
	 */
	private boolean isFailingOver = false;
	@Nullable
	private Date adLoadStartTime = null;
	private BannerListener mListener = null;
	MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate;
	private Runnable moPubViewRestartRunnable;
	private Handler moPubViewRestartHandler;
	/**
	 * Ensures onTriedToLoadFirstBanner fires once, for whichever of load or failure comes first.
	 */
	private boolean hasTriedToLoadFirstAd;

	public CyderoBannerAdManager(Activity activity, MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate) {
		this.moPubBannerAdManagerDelegate = moPubBannerAdManagerDelegate;
		hasTriedToLoadFirstAd = false;
		// Created once per manager and reused for every host activity.
		containerFrameLayout = new FrameLayout(activity);
		initialize(activity);
		moPubViewRestartRunnable = new Runnable() {
			@Override
			public void run() {
				BannerAdLogEventController.logMoPubLifecycleAdLogEvent("returning from failover");

				loadBannerAd();
			}
		};
		// A Handler built this way binds to the Looper of the constructing thread, so the manager
		// must be created on a thread that has one.
		moPubViewRestartHandler = new Handler();
		// After this the event bus can deliver InventoryChangeEvent to onEventMainThread.
		registerForInventoryEvents();
	}

	/**
	 * Builds the listener that routes library callbacks into this manager; onBannerPlaced only
	 * keeps the banner reference.
	 */
	void initialize(final Activity activity) {
		this.activity = activity;
		mListener = new BannerListener() {
			@Override
			public void onBannerPlaced(AdBanner adBanner) {
				mBanner = adBanner;
			}

			@Override
			public void onBannerLoaded() {
				handleBannerLoaded();
			}

			@Override
			public void onFailure(AdFailureReason adFailureReason) {
				handleBannerFailed();
			}
		};
		loadBannerAd();
	}

	public Activity getActivity() {
		return activity;
	}

	public void loadBannerAd() {
		if (!CyderoClient.adsEnabled()) {
			hideBannerAdView();
			return;
		}
	}

	public ViewGroup getBannerAdView() {
		return containerFrameLayout;
	}

	public void hideBannerAdView() {
		containerFrameLayout.setVisibility(View.GONE);
	}
	public void placeBanner(Activity activity, ViewGroup
			container, ViewGroup.LayoutParams lp) {

		// Only the activity is replaced here; an existing listener is kept.
		this.activity = activity;

		if (mListener == null) {
			initialize(activity);
		}

		ViewGroup oldParent = (ViewGroup) containerFrameLayout.getParent();

		// make sure not to add the banner view
		// to multiple parents simultaneously
		if (oldParent != null) {
			// A View may have only one parent and addView would throw otherwise; note this removes
			// every child of the old parent, not just the container.
			oldParent.removeAllViews();
		}
		container.addView(containerFrameLayout, lp);
		// The container is attached before the library is asked to place a banner in it.
		Ads.placeBannerAd(activity, containerFrameLayout, mListener);
	}

	/**
	 * A null container is a no-op and keeps the activity; otherwise the container is detached and
	 * emptied, and the activity is released even if removal throws IllegalArgumentException.
	 */
	public void removeBanner(ViewGroup container) {
		if (container == null) {
			return;
		}
		try {
			container.removeView(containerFrameLayout);
			containerFrameLayout.removeAllViews();
		} catch (IllegalArgumentException e) { }
		activity = null;
	}

	private void handleBannerLoaded() {
		Date adLoadCompleteTime = new Date();
		// Without a start time the reported load time is 0; with a start 1200 ms before completion
		// it logs "(1200ms)".
		long loadTime = adLoadStartTime != null ? adLoadCompleteTime.getTime() - adLoadStartTime.getTime() : 0;
		BannerAdLogEventController.logMoPubLifecycleAdLogEvent("banner ad loaded (" + loadTime + "ms)");
		AdLogger.d("MoPub", "CyderoBannerAdManager: in OnAdLoaded.");

		// Clearing this lets the next failure trigger the failover hook again.
		isFailingOver = false;

		if (!hasTriedToLoadFirstAd) {
			AdLogger.d("MoPub", "CyderoBannerAdManager: first banner ad loaded.");
			hasTriedToLoadFirstAd = true;
			moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
		}
	}

	private void handleBannerFailed() {
		Date adLoadCompleteTime = new Date();
		long loadTime = adLoadStartTime != null ? adLoadCompleteTime.getTime() - adLoadStartTime.getTime() : 0;
		BannerAdLogEventController.logMoPubLifecycleAdLogEvent("banner ad failed (" + loadTime + "ms)");
		AdLogger.d("MoPub", "CyderoBannerAdManager: in OnAdFailed.");

		if (isFailingOver) {
			AdLogger.d("MoPub", "Not failing over again!");
			return;
		}
		isFailingOver = true;

		BannerAdLogEventController.logMoPubLifecycleAdLogEvent("triggering failover");
		CyderoClient.handleBannerAdFailure();

		// A failed first attempt also counts, so the delegate still runs when no banner ever
		// loads.
		if (!hasTriedToLoadFirstAd) {
			AdLogger.d("MoPub", "CyderoBannerAdManager: first banner ad failed to load.");
			hasTriedToLoadFirstAd = true;
			moPubBannerAdManagerDelegate.onTriedToLoadFirstBanner();
		}
	}

	private ViewGroup.LayoutParams getContainedViewLayoutParams() {
		FrameLayout.LayoutParams containedLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		containedLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		return containedLp;
	}

	private void setupMoPubViewRestartHandler(long restartDelayInMilliseconds) {
		moPubViewRestartHandler.removeCallbacks(moPubViewRestartRunnable);
		moPubViewRestartHandler.postDelayed(moPubViewRestartRunnable, restartDelayInMilliseconds);
	}

	private void registerForInventoryEvents() {
		Application.getEventBus().register(this);
	}

	@EventBusCallable
	public void onEventMainThread(InventoryManager.InventoryChangeEvent inventoryChangeEvent) {
		if (!CyderoClient.adsEnabled()) {
			hideBannerAdView();
		}
	}

	/**
	 * Called once per manager, after the first banner load succeeds or fails.
	 */
	public interface MoPubBannerAdManagerDelegate {
		void onTriedToLoadFirstBanner();
	}
}
