/*
 * Adapts the WildTangent BrandBoost SDK into a MoPub interstitial custom event. One BrandBoost
 * instance is built lazily and shared statically by every event. Building it needs an activity,
 * the site and game names from the ad configuration, and a stored user id, and it yields null
 * until all of these are available. loadInterstitial reports a load only once that instance
 * exists, and records itself as the current event so the shared closed callback can reach its
 * listener. showInterstitial then needs an item key and launches BrandBoost. When BrandBoost hands
 * over an earned item, an offer code from settings is redeemed, and the item is marked granted
 * only if redemption succeeds.
 */
package com.mopub.mobileads.wildtangent;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBWTInterstitialCustomEvent;
import com.wildtangent.brandboost.BrandBoost;
import com.wildtangent.brandboost.BrandBoostCallbacks;
import com.wildtangent.brandboost.GameSpecification;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.BrandBoostPrestitial;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

import java.util.Map;

public class SimpleWildTangentInterstitialCustomEvent extends BaseCustomEventInterstitial {
    
    /**
     * Partner name passed as the first argument of the GameSpecification built in getBrandBoost.
     */
    private static final String PARTNER_NAME = "examplepartner";
    
    /**
     * The log tag comes from WBWTInterstitialCustomEvent's canonical name, so log lines carry that
     * name rather than this class's.
     */
    private static final String TAG = WBWTInterstitialCustomEvent.class.getCanonicalName();

    /**
     * Shared by all instances and never reset in this class; a failed build leaves it null, so the
     * next call tries again.
     */
    private static BrandBoost brandBoost = null;
    /**
     * Built on the first showInterstitial and then kept, with its listeners bound to the event
     * that created it.
     */
    private static BrandBoostPrestitial brandBoostPrestitial = null;
    
    @SuppressWarnings("unused")
    private static GameSpecification gameSpecification = null;
    
    /**
     * Set by a successful loadInterstitial and read by the shared onBrandBoostClosed callback, so
     * it always refers to the most recently loaded event.
     */
    private static SimpleWildTangentInterstitialCustomEvent currentWBWTInterstitialCustomEvent = null;
    
    public static SimpleWildTangentInterstitialCustomEvent getCurrentWBWTInterstitialCustomEvent() {
        return currentWBWTInterstitialCustomEvent;
    }
    
    /**
     * Uses the activity MoPubClient holds for interstitials, not any Context the caller has, and
     * may return null.
     */
    public static BrandBoost getBrandBoost() {
        
        Activity activity = MoPubClient.getInterstitialAdActivity();
        return getBrandBoost(activity);
        
    }
    
    /** WARNING: may return null. */
    private static BrandBoost getBrandBoost(Activity activity) {
        
        if (brandBoost == null) { // make lazy and singleton
            
            // Checked only while building; once the instance exists, it is returned even for a
            // null activity.
            if (activity == null) {
                return null;
            }
            
            String brandBoostSiteName = AdConfig.getCurrentConfiguration().getBrandboostSiteName();
            String brandBoostGameName = AdConfig.getCurrentConfiguration().getBrandboostGameName();
            
            GameSpecification gameSpecification =
                    new GameSpecification(PARTNER_NAME,
                            brandBoostSiteName,
                            brandBoostGameName);
            
            String userId = null;
            
            boolean useAutoHover = false;
            
            try {
                long rawUserIdLong = Preferences.getInstance().getUserId();
                // The value -1 means no user id is stored yet; returning before any assignment
                // lets a later call retry.
                if (rawUserIdLong == -1) {
                    // this isn't always available.
                    return null;
                } else {
                    // For example, a stored id of 12345 becomes the string "12345".
                    userId = "" + rawUserIdLong;
                }
                
                // The static field is assigned only if the constructor returns normally; if it
                // throws, the field stays null.
                brandBoost = new BrandBoost(
                        activity,
                        gameSpecification,
                        userId,
                        useAutoHover,
                        new BrandBoostCallbacks() {
                            
                            /** called when an item earned via BrandBoost is ready to be delivered into the game;
                                redeems the configured offer code and marks the item as granted */
                            @Override
                            public void onBrandBoostItemReady(final String itemKey) {
                                
                                OfferDataSource.redeemOfferCode(
                                        Settings.getString("brandboost_promo_offer_code", ""),
                                        new OfferDataSource.OfferListener() {
                                            @Override
                                            public void onOfferRedeemed(V2OfferPostResponseDto dto) {
                                                OfferDataSource.defaultSuccessNotification(dto);
                                                // Grants through the shared static field, not a
                                                // captured local, using the item key captured from
                                                // onBrandBoostItemReady.
                                                brandBoost.itemGranted(itemKey);
                                            }
                                            
                                            @Override
                                            public void
                                            onOfferFailed(String reason) {
                                                // The failure is logged under the
                                                // WBWTInterstitialCustomEvent class, the same class
                                                // the other log calls in this class use.
                                                InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBWTInterstitialCustomEvent.class, String.format("offer failed: %s", reason));
                                                OfferDataSource.toastFailure();
                                            }
                                        });
                                // itemGranted runs only once onOfferRedeemed reports success;
                                // onOfferFailed leaves the item ungranted.
                            }
                            
                            @Override
                            public void onBrandBoostHoverTapped() {
                            }
                            
                            /** called before the campaign is shown; always accepts the campaign */
                            @Override
                            public boolean onBrandBoostCampaignReady(String campaignId) {
                                return true;
                            }
                            
                            /** allows game to pick up BrandBoost closed events, such as the user tapping away from 
                                the dialog; reports the dismissal to MoPub */
                            @Override
                            public void onBrandBoostClosed(final ClosedReason wildtangentClosedReason) {
                                
                                // These callbacks are created once and shared, so the dismissal
                                // goes to whichever event loadInterstitial recorded last.
                                CustomEventInterstitialListener customEventInterstitialListener =
                                        getCurrentWBWTInterstitialCustomEvent().getCustomEventInterstitialListener();
                                
                                customEventInterstitialListener.onInterstitialDismissed();
                            }
                        });
            } catch (Exception e) {
                // Any exception from reading the user id or constructing BrandBoost ends up here;
                // it goes to both the ad log and analytics, and null is returned.
                InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBWTInterstitialCustomEvent.class, e.getMessage());
                
                Application.getAnalytics().log(e);
                return null;
            }
        }
        
        return brandBoost;
    }
    
    /**
     * Can be called early with a known activity to build the shared instance before the first
     * load; the result is discarded.
     */
    public static void initializeNetwork(Activity activity) {
        
        AdLogger.d(TAG, "in initializeNetwork(Activity).");

        getBrandBoost(activity);
    }
    
    /**
     * Lazily builds the prestitial; its listeners report clicks and shows through this event's
     * listener and update the recorded counters.
     */
    private BrandBoostPrestitial getBrandBoostPrestitial() {
        
        if (brandBoostPrestitial == null) {
            
            String purl = "";
            brandBoostPrestitial = new BrandBoostPrestitial(purl);
            
            brandBoostPrestitial.setOnClickListener(new BrandBoostPrestitial.PrestitialOnClickListener() {
                public void onClick(BrandBoostPrestitial prestital) {
                    
                    CustomEventInterstitialListener customEventInterstitialListener = getCustomEventInterstitialListener();
                    customEventInterstitialListener.onInterstitialClicked();
                    
                    recordClick();
                    // A tap on the prestitial both reports the click and opens BrandBoost itself.
                    brandBoost.launch();
                }
            });
            
            brandBoostPrestitial.setOnShowListener(new BrandBoostPrestitial.PrestitialOnShowListener() {
                public void onShow(BrandBoostPrestitial prestital) {
                    
                    CustomEventInterstitialListener customEventInterstitialListener = getCustomEventInterstitialListener();
                    customEventInterstitialListener.onInterstitialShown();
                    
                    // Only this path records both shown and success; the direct launch in
                    // showInterstitial records success alone.
                    recordShown();
                    recordSuccess();
                }
            });
            
            // Starts caching assets; showInterstitial checks isCached to choose between the
            // prestitial and a direct launch.
            brandBoostPrestitial.cacheAssets();
        }
        
        return brandBoostPrestitial;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        
        super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
        
        // Gets the instance through MoPubClient's interstitial activity, not the context passed
        // in.
        BrandBoost brandBoost = getBrandBoost();
        if (brandBoost == null) {
            recordFailedToLoad();
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBWTInterstitialCustomEvent.class, "failed to get BrandBoost");
            // A missing instance is reported to MoPub as no fill, after it is recorded and logged.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            // Set before onInterstitialLoaded, so a later BrandBoost close reaches this event's
            // listener.
            currentWBWTInterstitialCustomEvent = this;
            customEventInterstitialListener.onInterstitialLoaded();
            recordLoaded();
        }
    }

    @Override
    protected void showInterstitial() {
        
        InterstitialAdLogEventController.logInternalLoadLogEvent(WBWTInterstitialCustomEvent.class);
        
        // The prestitial is disabled; BrandBoost is launched directly.
        boolean disablePrestitial = true;
        
        // Reads the static field, which loadInterstitial saw as non-null before reporting a load.
        // With no item key, the call counts as both a load failure and a failure, and MoPubClient
        // handles it without this event's listener being called.
        String itemKey = brandBoost.retrieveItemKey();
        if (itemKey == null) {
            recordFailedToLoad();
            recordFailure();
            MoPubClient.handleInterstitialAdFailure();
            return;
        }
        
        // Built, with caching started, even though the disablePrestitial flag above sends control
        // to the direct launch.
        BrandBoostPrestitial brandBoostPrestitial = getBrandBoostPrestitial();
        
        // Either condition leads to a direct launch followed by onInterstitialShown; recordShown
        // is not called on this path.
        if (disablePrestitial || !brandBoostPrestitial.isCached()) {
            recordSuccess();
            
            brandBoost.launch();
            
            CustomEventInterstitialListener customEventInterstitialListener = getCustomEventInterstitialListener();
            customEventInterstitialListener.onInterstitialShown();
        } else {
            showPrestitial();
        }
    }
    
    /**
     * Shows the prestitial in MoPub's interstitial activity; if there is no activity, the listener
     * gets INTERNAL_ERROR instead.
     */
    private void showPrestitial() {
        Activity activity = MoPubClient.getInterstitialAdActivity();
        CustomEventInterstitialListener customEventInterstitialListener = getCustomEventInterstitialListener();
        
        if (activity != null) {
            // Uses the static prestitial that getBrandBoostPrestitial built just before in
            // showInterstitial.
            brandBoostPrestitial.show(activity);
            customEventInterstitialListener.onInterstitialShown();
        } else {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }
    
    /**
     * Nothing is released here: BrandBoost and the prestitial are static and outlive any single
     * event.
     */
    @Override
    protected void onInvalidate() {
    }

}
