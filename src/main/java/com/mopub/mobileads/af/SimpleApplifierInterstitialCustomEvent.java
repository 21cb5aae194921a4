/*
 * Loads and shows interstitials through one ApplifierImpact object shared by every instance. The
 * SDK's only listener is a static broadcaster that passes each callback on to the per-instance
 * listeners registered at that moment. A load stores its listener and reads the mute and
 * orientation flags from the extras. It then creates the SDK on the first load, reports loaded at
 * once when campaigns can show, or registers and starts a one-minute timeout. Whichever comes
 * first, campaign availability, fetch failure or the timeout, settles the load and unregisters the
 * instance.
 */
package com.mopub.mobileads.af;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Uses one process-wide ApplifierImpact. Each instance receives SDK callbacks through the shared
 * broadcast listener only while its load is pending or after it shows.
 */
public class SimpleApplifierInterstitialCustomEvent extends CustomEventInterstitial {

    private static final String TAG = SimpleApplifierInterstitialCustomEvent.class.getCanonicalName();

    /**
     * Extras keys read by loadInterstitial; a key counts only when its value is exactly the string
     * "true".
     */
    public static final String IMPACT_MOPUB_MUTE_OPTION = "muteSounds";
    public static final String IMPACT_MOPUB_ORIENTATION_OPTION = "deviceOrientation";

    /**
     * 1000 × 60 = 60000 ms, after which an unsettled load fails with NETWORK_TIMEOUT.
     */
    private static final long TIMEOUT_TIME_INTERVAL_MILLISECONDS =  1000L * 60L; //1 minute
    /**
     * Static, so once any load sets a flag it stays true for every later show in the process;
     * nothing in this class sets it back to false.
     */
    private static boolean optionMute = false;
    private static boolean optionDeviceOrientation = false;
    /**
     * Created by the first load and shared by all instances; canShowCampaigns dereferences it, so
     * a load must have run before show or a second load.
     */
    private static ApplifierImpact applifierImpact;
    /**
     * The single listener handed to the SDK, created lazily once per process.
     */
    private static BroadcastDelegateApplifierImpactListener broadcastDelegateApplifierImpactListener;
    /**
     * Reused for the life of the instance, so register and unregister act on the same object in
     * the shared set.
     */
    private InstanceApplifierImpactListener instanceApplifierImpactListener;

    /**
     * Listener of the current load. onInvalidate sets it to null, and the timeout checks for null
     * before using it.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;
    /**
     * Replaced on each setupTimeoutTimer, bound to the calling thread's looper.
     */
    private Handler timeoutHandler;
    /**
     * Non-null while a timeout is armed; teardown sets it to null, so the next wait gets a new
     * runnable.
     */
    private Runnable timeoutRunnable;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before the context check, so it is kept even when the load fails below.
        this.customEventInterstitialListener = customEventInterstitialListener;
        if(!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            Activity activity = (Activity) context;

            // Both maps are scanned the same way. For example, serverExtras {muteSounds=true} sets
            // optionMute, while muteSounds=false or a missing key leaves the flag unchanged.
            Map<String, String>[] maps = new Map[]{localExtras, serverExtras};
            for(Map<String, String> opMap : maps) {
                for(String key : opMap.keySet()) {
                    if(IMPACT_MOPUB_MUTE_OPTION.equals(key) && "true".equals(opMap.get(IMPACT_MOPUB_MUTE_OPTION))) {
                        optionMute = true;
                    }
                    if(IMPACT_MOPUB_ORIENTATION_OPTION.equals(key) && "true".equals(opMap.get(IMPACT_MOPUB_ORIENTATION_OPTION))) {
                        optionDeviceOrientation = true;
                    }
                }
            }

            // First load in the process: the SDK is created before setupTimeoutTimer registers
            // this instance's listener, and the load then waits for a campaign callback or the
            // timeout.
            if(applifierImpact == null) {
                applifierImpact = getApplifierImpact(activity);
                InterstitialAdLogEventController.logInternalLoadLogEvent(WBAFInterstitialCustomEvent.class);
                setupTimeoutTimer();
            } else if(canShowCampaigns()) {
                customEventInterstitialListener.onInterstitialLoaded();
            } else {
                setupTimeoutTimer();
            }
        }
    }

    @Override
    protected void showInterstitial() {
        // Options are rebuilt on each show from the static flags. The instance listener is
        // registered before showImpact so the open callback reaches this instance's listener.
        if(canShowCampaigns()) {
            HashMap<String, Object> options = new HashMap<>();
            options.put( "noOfferScreen", true);
            options.put( "useDeviceOrientationForVideo", optionDeviceOrientation);
            options.put( "muteVideoSounds", optionMute);
            setupInstanceListener();
            applifierImpact.showImpact(options);
        } else {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                    WBAFInterstitialCustomEvent.class,
                    "tried to show an ad, but cannot show campaigns."
            );
            // When nothing can show, the failure goes to MoPubClient, not to this instance's
            // listener.
            MoPubClient.handleInterstitialAdFailure();
        }
    }

    @Override
    protected void onInvalidate() {
        // Teardown cancels the timeout and unregisters the instance listener before the listener
        // reference is dropped.
        teardownTimeoutTimer();
        customEventInterstitialListener = null;
    }

    /**
     * Creates the SDK only when none exists, with debug mode off, the id from the current AdConfig
     * and the broadcaster as its listener.
     */
    private static ApplifierImpact getApplifierImpact(Activity activity) {
        if(applifierImpact == null) {
            ApplifierImpact.setDebugMode(false);
            String applifierId = getApplifierId();
            IApplifierImpactListener applifierImpactListener = getBroadcastDelegateApplifierImpactListener();
            applifierImpact = new ApplifierImpact(activity, applifierId, applifierImpactListener);
        }
        return applifierImpact;
    }

    private static String getApplifierId() {
        return AdConfig.getCurrentConfiguration().getApplifierId();
    }

    private static BroadcastDelegateApplifierImpactListener getBroadcastDelegateApplifierImpactListener() {
        if(broadcastDelegateApplifierImpactListener == null) {
            broadcastDelegateApplifierImpactListener = new BroadcastDelegateApplifierImpactListener();
        }
        return broadcastDelegateApplifierImpactListener;
    }

    private void setupTimeoutTimer() {
        // The listener is registered before the timeout is posted, so a callback that arrives
        // during the wait is delivered.
        setupInstanceListener();
        timeoutHandler = new Handler();
        timeoutRunnable = getTimeoutRunnable();
        timeoutHandler.postDelayed(
                timeoutRunnable,
                TIMEOUT_TIME_INTERVAL_MILLISECONDS
        );
    }

    /**
     * Creates a runnable only when none exists. When it fires, it fails a still-set listener with
     * NETWORK_TIMEOUT, then tears down, which also unregisters this instance.
     */
    private Runnable getTimeoutRunnable() {
        if(timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if(customEventInterstitialListener != null) {
                        customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                    }
                    teardownTimeoutTimer();
                }
            };
        }
        return timeoutRunnable;
    }

    private void teardownTimeoutTimer() {
        // The callback is removed only when both handler and runnable are set. The instance
        // listener is unregistered in every case, so a teardown after a show also stops callbacks.
        if(timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        teardownInstanceListener();
    }

    private void setupInstanceListener() {
        InstanceApplifierImpactListener instanceApplifierImpactListener = getInstanceApplifierImpactListener();
        // The shared set is a HashSet, so registering the same listener again, as show does after
        // a load, leaves one entry.
        BroadcastDelegateApplifierImpactListener.registerApplifierImpactListener(instanceApplifierImpactListener);
    }

    private void teardownInstanceListener() {
        InstanceApplifierImpactListener instanceApplifierImpactListener = getInstanceApplifierImpactListener();
        // Removing a listener that isn't registered leaves the set unchanged.
        BroadcastDelegateApplifierImpactListener.unregisterApplifierImpactListener(instanceApplifierImpactListener);
    }

    private InstanceApplifierImpactListener getInstanceApplifierImpactListener() {
        if(instanceApplifierImpactListener == null) {
            instanceApplifierImpactListener = new InstanceApplifierImpactListener();
        }
        return instanceApplifierImpactListener;
    }

    /**
     * Per-instance receiver, registered between setupTimeoutTimer and teardownTimeoutTimer, and
     * again from showInterstitial.
     */
    private class InstanceApplifierImpactListener implements IApplifierImpactListener {

        @Override
        public void onImpactClose() {

        }

        @Override
        public void onImpactOpen() {
            customEventInterstitialListener.onInterstitialShown();
        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoCompleted(String rewardItemKey, boolean skipped) {

        }

        @Override
        public void onCampaignsAvailable() {
            // Reports loaded, then tears down, so this instance gets no further SDK callbacks
            // until it shows.
            customEventInterstitialListener.onInterstitialLoaded();
            teardownTimeoutTimer();
        }

        @Override
        public void onCampaignsFetchFailed() {
            // A fetch failure ends the wait with NO_FILL and the same teardown.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            teardownTimeoutTimer();
        }
    }

    /**
     * Fans each SDK callback out to every registered instance listener. Register, unregister and
     * dispatch are all static synchronized, so they share the class lock.
     */
    private static class BroadcastDelegateApplifierImpactListener implements IApplifierImpactListener {

        /**
         * One action per callback type lets a single dispatch loop serve all six callbacks.
         */
        private interface ApplifierImpactListenerAction {
            void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener);
        }

        /**
         * Created on first register; a callback that arrives before that reaches no one.
         */
        private static Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet;

        @Override
        public void onImpactClose() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onImpactClose();
                }
            });
        }

        @Override
        public void onImpactOpen() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onImpactOpen();
                }
            });
        }

        @Override
        public void onVideoStarted() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onVideoStarted();
                }
            });
        }

        @Override
        public void onVideoCompleted(final String rewardItemKey, final boolean skipped) {
            // The parameters are final so the anonymous action can pass them on.
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onVideoCompleted(rewardItemKey, skipped);
                }
            });
        }

        @Override
        public void onCampaignsAvailable() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onCampaignsAvailable();
                }
            });
        }

        @Override
        public void onCampaignsFetchFailed() {
            delegateApplifierImpactListenerAction(new ApplifierImpactListenerAction() {
                @Override
                public void runActionForApplifierImpactListener(IApplifierImpactListener applifierImpactListener) {
                    applifierImpactListener.onCampaignsFetchFailed();
                }
            });
        }

        /**
         * Iterates over a copy because handlers unregister themselves during dispatch
         * (onCampaignsAvailable tears down), which would otherwise change the set mid-loop. Java
         * locks are reentrant, so that nested unregister on the same thread doesn't block.
         * Delivery order follows the HashSet and isn't fixed.
         */
        private static synchronized void delegateApplifierImpactListenerAction(ApplifierImpactListenerAction applifierImpactListenerAction) {
            if(sharedRegisteredApplifierImpactListenerSet != null) {
                List<IApplifierImpactListener> applifierImpactListenerList = new ArrayList<>(sharedRegisteredApplifierImpactListenerSet);
                for(IApplifierImpactListener applifierImpactListener : applifierImpactListenerList) {
                    applifierImpactListenerAction.runActionForApplifierImpactListener(applifierImpactListener);
                }
            }
        }

        @NotNull
        private static synchronized Set<IApplifierImpactListener> getSharedRegisteredApplifierImpactListenerSet() {
            if(sharedRegisteredApplifierImpactListenerSet == null) {
                sharedRegisteredApplifierImpactListenerSet = new HashSet<>();
            }
            return sharedRegisteredApplifierImpactListenerSet;
        }

        private static synchronized void registerApplifierImpactListener(@NotNull IApplifierImpactListener applifierImpactListener) {
            Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet = getSharedRegisteredApplifierImpactListenerSet();
            sharedRegisteredApplifierImpactListenerSet.add(applifierImpactListener);
        }

        private static synchronized void unregisterApplifierImpactListener(@NotNull IApplifierImpactListener applifierImpactListener) {
            Set<IApplifierImpactListener> sharedRegisteredApplifierImpactListenerSet = getSharedRegisteredApplifierImpactListenerSet();
            sharedRegisteredApplifierImpactListenerSet.remove(applifierImpactListener);
        }
    }

    private boolean canShowCampaigns() {
        // Defers to the shared SDK object, which an earlier load must have created.
        return applifierImpact.canShowCampaigns();
    }
}
