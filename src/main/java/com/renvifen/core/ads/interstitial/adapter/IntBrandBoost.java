/*
 * Runs BrandBoost interstitials, optionally preceded by a prestitial promo screen, and grants a
 * currency reward when BrandBoost reports an earned item. init builds the BrandBoost object and
 * the prestitial from Settings values and starts caching prestitial assets. It must run before
 * showInterstitial, which uses both. Campaign readiness is kept in a flag set by the SDK callback;
 * while that flag is false, showInterstitial polls the SDK for it. When an item is ready, an offer
 * code from Settings is redeemed and its amount is added to the player's currency commodity.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.wildtangent.brandboost.BrandBoost;
import com.wildtangent.brandboost.BrandBoostCallbacks;
import com.wildtangent.brandboost.GameSpecification;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.ads.BrandBoostPrestitial;
import com.renvifen.core.ads.BrandBoostPrestitial.PrestitialOnClickListener;
import com.renvifen.core.ads.BrandBoostPrestitial.PrestitialOnShowListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

public class IntBrandBoost extends BaseInterstitialAdapter {
    private static final String TAG = IntBrandBoost.class.getCanonicalName();
    private static final String PARTNER_NAME = "examplepartner";

    private static final String SITE_NAME = "BRANDBOOST_SITE_NAME";
    private static final String GAME_NAME = "BRANDBOOST_GAME_NAME";

    private static final String PROVIDER_NAME = "brandboost";

    public String getTAG() { return TAG; }

    private BrandBoostPrestitial bbPrestitial;
    private BrandBoost mBrandBoostInterstitial;

    /**
     * Set by onBrandBoostCampaignReady and by polling in showInterstitial. Only a callback with a
     * null key clears it again.
     */
    private boolean campaignReady;

    private BrandBoostCallbacks _brandBoostCallbacks = new BrandBoostCallbacks() {

        @Override
        public boolean onBrandBoostCampaignReady(String itemKey) {
            if (itemKey == null) {
                campaignReady = false;
            }
            else {
                campaignReady = true;
                analytics(AdEvent.Stage.LOAD, "campaign_ready");
                return true;
            }
            return false;
        }

        @Override
        public void onBrandBoostClosed(ClosedReason reason) {
            analytics(AdEvent.Stage.SHOW, "brandboost_closed");
        }

        @Override
        public void onBrandBoostHoverTapped() {

        }

        @Override
        public void onBrandBoostItemReady(String itemKey) {
            analytics(AdEvent.Stage.SHOW, "item_ready");
            // The chip balance changes only in onOfferRedeemed. onOfferFailed only logs the
            // failure and shows a failure toast.
            OfferDataSource.redeemOfferCode(Settings.getString("brandboost_promo_offer_code", ""), new OfferDataSource.OfferListener() {
                @Override
                public void onOfferRedeemed(V2OfferPostResponseDto offer) {
                    analytics(AdEvent.Stage.SHOW, "redemption/success");

                    InventoryManager inv = InventoryManager.getInstance();
                    InventoryLineItem chips = inv.getCommodity(Config.CURRENCY.getCommodityId());
                    // The offer amount is added to the current quantity. For example, 100 chips
                    // plus an offer of 50 gives 150. The result is then written back with
                    // setCommodity and announced with notifyInventoryChanged.
                    chips.setQuantity(chips.getQuantity() + offer.getAmount());
                    inv.setCommodity(chips);
                    inv.notifyInventoryChanged();

                    OfferDataSource.toastSuccess(offer.getAmount());
                }

                @Override
                public void onOfferFailed(String why) {
                    analytics(AdEvent.Stage.SHOW, "redemption/failure");
                    OfferDataSource.toastFailure();
                }
            });
            // itemGranted is called once redeemOfferCode returns, regardless of which redemption
            // callback fires.
            mBrandBoostInterstitial.itemGranted(itemKey);
        }
    };

    @Override
    public void init() {
        super.init();

        Activity activity = InterstitialManager.getInstance().getActivity();
        Preferences prefs = Preferences.getInstance();

        // initialize BrandBoost SDK
        analytics(AdEvent.Stage.INIT, "init/request");
        GameSpecification mybrandboostgame = new GameSpecification(
                PARTNER_NAME,
                Settings.getString(SITE_NAME, ""),
                Settings.getString(GAME_NAME, ""));
        mBrandBoostInterstitial = new BrandBoost(activity, mybrandboostgame, ""+prefs.getUserId(),
                false, _brandBoostCallbacks);

        bbPrestitial = new BrandBoostPrestitial(Settings.getString("brandboost_promo_content_url", ""));
        // In the prestitial path, the BrandBoost interstitial is launched only when the user
        // clicks the prestitial.
        bbPrestitial.setOnClickListener(new PrestitialOnClickListener() {
            @Override
            public void onClick(BrandBoostPrestitial prestitial) {
                analytics(AdEvent.Stage.SHOW, "success/prestitial/click");
                Application.getAnalytics().log(Analytics.ADS_BB_Showing);
                mBrandBoostInterstitial.launch();
            }
        });
        bbPrestitial.setOnShowListener(new PrestitialOnShowListener() {
            @Override
            public void onShow(BrandBoostPrestitial prestitial) {
                analytics(AdEvent.Stage.SHOW, "success/prestitial/showing");
                Application.getAnalytics().log(Analytics.ADS_BB_Prestitial_Showing);
                // In the prestitial path, success is reported when the prestitial appears, before
                // any click through.
                IntBrandBoost.this.onSuccess();
            }
        });
        // Assets are cached up front. showInterstitial uses the prestitial only if isCached() is
        // true by the time it runs.
        bbPrestitial.cacheAssets();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();

        // The SDK is polled only while the flag is false, so a campaign already reported ready by
        // the callback is not checked again.
        if(!campaignReady) campaignReady = mBrandBoostInterstitial.isCampaignAvailable();
        if ( !campaignReady ){
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", PROVIDER_NAME));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        } else {
            // There are three outcomes. If the prestitial is enabled and cached, it goes through
            // showPrestitial. Otherwise the interstitial launches directly and is logged as
            // prestitial_not_cached or no_prestitial. For example, a disabled but cached
            // prestitial logs no_prestitial.
            boolean disable = Settings.getBoolean("brandboost_prestitial_disable", false);
            if ( !disable && bbPrestitial.isCached()) {
                analytics(AdEvent.Stage.SHOW, "prestitial/opening");
                showPrestitial();
            } else {
                if ( !bbPrestitial.isCached()) {
                    analytics(AdEvent.Stage.SHOW, "success/prestitial_not_cached");
                } else {
                    analytics(AdEvent.Stage.SHOW, "success/no_prestitial");
                }
                // On the direct path, success is reported before launch() is called.
                onSuccess();
                mBrandBoostInterstitial.launch();
            }
        }
    }

    private void showPrestitial() {
        // The prestitial is shown in the manager's dialog launch context, not in the activity that
        // init used.
        Activity activity = InterstitialManager.getInstance().getDialogLaunchContext();
        // With no dialog launch context nothing is shown. A failure is logged and reported, and
        // a failover is requested.
        if (activity != null) {
            bbPrestitial.show(activity);
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/prestitial/launch_context_null");
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

}
