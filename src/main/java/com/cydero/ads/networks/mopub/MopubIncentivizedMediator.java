/*
 * Connects the MoPub rewarded-video SDK to this library's incentivized-ad interfaces. Construction
 * sets up the SDK and makes this object its rewarded-video listener. After that, loadIncentivized
 * and showIncentivized store a caller listener under the ad unit id, and the SDK callbacks look
 * that listener up by the same id. Load listeners are dropped after either load outcome. Show
 * listeners stay through start, click and reward, and are dropped on close or playback error. The
 * user id sent with each load follows the keyword store's "userId" entry.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MopubIncentivizedMediator implements MoPubRewardedVideoListener, IncentivizedAdProvider, KeywordStoreUpdateListener {

    public static final String NAME = "mopub";

    final KeywordStore keywordStore;

    /**
     * Keyed by ad unit id, so a second load for the same id before a callback replaces the earlier
     * listener, and only the newer one hears the result.
     */
    final Map<String, IncentivizedProviderLoadListener> incentivizedLoadListeners = new HashMap<>();
    /**
     * A list rather than a set, kept free of duplicates by the contains check in
     * registerIncentivizedInvalidationListener.
     */
    final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<>();
    final Map<String, IncentivizedProviderShowListener> incentivizedProviderShowListener = new HashMap<>();

    private String userId = null;

    /**
     * The SDK is set up before the listener is set, so rewarded-video callbacks arrive at this
     * mediator.
     */
    public MopubIncentivizedMediator(Activity activity, KeywordStore keywordStore) {
        MoPubRewardedVideos.initializeRewardedVideo(activity);

        MoPubRewardedVideos.setRewardedVideoListener(this);

        this.keywordStore = keywordStore;
        this.keywordStore.addUpdateListener(this);
        // keywordStore must be assigned before this call, because setUserId reads from it.
        setUserId();
    }

    @Override
    public void loadIncentivized(Activity activity, String adUnitId, IncentivizedProviderLoadListener incentivizedProviderLoadListener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPub, AdType.REWARDED, EventType.AD_LOAD_REQUESTED);

        incentivizedLoadListeners.put(adUnitId, incentivizedProviderLoadListener);

        // userId is read from the keyword store at construction and follows its "userId" updates.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId, new MoPubRewardedVideoManager.RequestParameters(null, null, userId));
    }

    @Override
    public void showIncentivized(Activity activity, String adUnitId, IncentivizedProviderShowListener incentivizedProviderShowListener) {
        // Stored before the show request so the start, click, reward and close callbacks can find
        // this listener by its ad unit id.
        this.incentivizedProviderShowListener.put(adUnitId, incentivizedProviderShowListener);

        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener incentivizedProviderInvalidationListener) {
        // Uses equals through contains, so registering the same listener twice has no extra effect
        // and it is notified once per invalidation.
        if(!incentivizedInvalidationListeners.contains(incentivizedProviderInvalidationListener))
            incentivizedInvalidationListeners.add(incentivizedProviderInvalidationListener);
    }

    @Override
    public void invalidateIncentivized() {
        // Tell our listeners they need to throw their videos away.

        for (IncentivizedInvalidationListener invalidationListener : incentivizedInvalidationListeners) {
            invalidationListener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public boolean isIncentivizedReady(String adUnitId) {
        // Readiness comes straight from the SDK, not from the listener maps, so an ad unit loaded
        // elsewhere through the SDK also counts as ready.
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        // A success for an ad unit with no pending listener is not logged and not forwarded; the
        // remove below still runs, so each stored load listener hears at most one result.
        IncentivizedProviderLoadListener listener = incentivizedLoadListeners.get(adUnitId);

        if(listener != null) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPub, AdType.REWARDED, EventType.AD_LOAD_SUCCEEDED);
            listener.onIncentivizedReady(adUnitId);
        }

        incentivizedLoadListeners.remove(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        IncentivizedProviderLoadListener listener = incentivizedLoadListeners.get(adUnitId);

        if(listener != null) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPub, AdType.REWARDED, EventType.AD_LOAD_FAILED);
            // Every SDK error code is reported to the caller as NO_FILL; the MoPub error code is
            // not passed on.
            listener.onFailure(adUnitId, AdFailureReason.NO_FILL);
        }

        incentivizedLoadListeners.remove(adUnitId);
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        IncentivizedProviderShowListener listener = incentivizedProviderShowListener.get(adUnitId);

        if(listener != null) {
            listener.onIncentivizedAdShown(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // Any playback error is reported as NO_AD_READY, and the show listener is dropped, so no
        // close callback for this id reaches it afterwards.
        IncentivizedProviderShowListener listener = incentivizedProviderShowListener.get(adUnitId);

        if(listener != null) {
            listener.onFailure(adUnitId, AdFailureReason.NO_AD_READY);
            incentivizedProviderShowListener.remove(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        // Closing ends the show cycle; the listener is removed after it is told the ad finished.
        IncentivizedProviderShowListener listener = incentivizedProviderShowListener.get(adUnitId);

        if(listener != null) {
            listener.onIncentivizedAdFinished(adUnitId);
            incentivizedProviderShowListener.remove(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // Only the first id the set's iterator returns is looked up, so when the reward covers
        // several ad units, only one show listener can be rewarded.
        String adUnitId = adUnitIds.iterator().next();
        IncentivizedProviderShowListener listener = incentivizedProviderShowListener.get(adUnitId);

        // Unsuccessful rewards are not passed on, and the listener stays stored until close or a
        // playback error.
        if(listener != null && reward.isSuccessful()) {
            listener.onIncentivizedRewarded(reward.getLabel(), reward.getAmount());
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        IncentivizedProviderShowListener listener = incentivizedProviderShowListener.get(adUnitId);

        if(listener != null) {
            listener.onIncentivizedAdClicked();
        }
    }

    @Override
    public void onKeywordStoreUpdate(String key) {
        // Only the "userId" key refreshes the cached id; the new value applies to loads requested
        // after the update.
        if("userId".equals(key)) {
            setUserId();
        }
    }

    private void setUserId(){
        userId = keywordStore.getString("userId");
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.MoPub;
    }

    /**
     * These activity lifecycle callbacks are overrides with empty bodies, so activity state
     * changes do not affect this mediator.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
