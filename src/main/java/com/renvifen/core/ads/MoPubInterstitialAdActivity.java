/*
 * Shows an interstitial ad view inside its own screen, with a top bar, a remove-ads button and a
 * continue button. The view comes from MoPubInterstitialAdManager's static slot on each resume and
 * is detached on pause, exit and destroy, so the same view can be attached again. Both the
 * continue button and the back key stay inert for five seconds. Leaving through exit notifies the
 * dismissed listener and then finishes; a successful purchase or an inventory event showing a
 * NoAds item also leaves this way.
 */
package com.renvifen.core.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.List;

public class MoPubInterstitialAdActivity extends BaseActivity {
    /**
     * Delay in milliseconds, five seconds, before continue and back are allowed.
     */
    private static final int AD_VIEW_TIME = 5000;

    RelativeLayout topBar;

    RelativeLayout adContentRelativeLayout;

    View removeAdsImageButton;

    View continueImageButton;

    GenericPurchasingManager genericPurchasingManager;

    MoPubInterstitialAdManager.AdDismissedListener adDismissedListener;

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mopub_interstitial_ad_activity);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        adContentRelativeLayout = (RelativeLayout) findViewById(R.id.adContentRelativeLayout);
        removeAdsImageButton = findViewById(R.id.removeAdsImageButton);
        continueImageButton = findViewById(R.id.continueImageButton);

        // The remove-ads button shows only when the mutable setting allows it.
        if (Settings.getMutableBoolean(R.bool.android_ads_remove_ads_enabled)) {
            removeAdsImageButton.setVisibility(View.VISIBLE);
        } else {
            removeAdsImageButton.setVisibility(View.GONE);
        }

        genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // Any successful purchase closes the ad, whatever the commodities bought.
        genericPurchasingManager.initialize(this, this, new DefaultPurchasingListener() {

            @Override
            public void onSuccess(List<StoreCommodity> storeCommodities) {
                exit();
            }
        });

        // The top bar is hidden by a resource flag and stays visible by default.
        boolean topBarEnabled = getResources().getBoolean(R.bool.ads_fullscreen_topbar_enabled);
        if (!topBarEnabled) {
            topBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attached on every resume because onPause detaches it.
        setAdContent();

    }

    @Override
    protected void onPause() {
        super.onPause();

        removeAdContent();

    }

    private void setAdContent() {
        View adContentView = MoPubInterstitialAdManager.getAdContentView();
        if (adContentView != null) {
            // Copies the container's layout params and centres the ad within it.
            RelativeLayout.LayoutParams adContentViewLayoutParams = new RelativeLayout.LayoutParams(adContentRelativeLayout.getLayoutParams());
            adContentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Android's addView throws if the view still has a parent, which is why every exit
            // path detaches it first.
            adContentRelativeLayout.addView(adContentView, adContentViewLayoutParams);
        }

        setupButtons();
        // Re-read each resume, so the listener set most recently in the manager is the one
        // notified.
        adDismissedListener = MoPubInterstitialAdManager.getAdDismissedListener();
    }

    private void removeAdContent() {
        adContentRelativeLayout.removeAllViews();
    }

    // -- Buttons --
    private void setupButtons() {
        // setup buttons
        removeAdsImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRemoveAdsButtonClicked();
            }
        });

        continueImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueButtonClicked();
            }
        });

        // View alpha ranges from 0 to 1
        continueImageButton.setAlpha(100f / 255f);
        // Disabled state also gates the back key in onBackPressed.
        continueImageButton.setEnabled(false);

        // Each resume posts a new delayed task, so the five-second wait restarts whenever the
        // screen comes back.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // time for the ad is up.
                continueImageButton.setAlpha(1f);
                continueImageButton.setEnabled(true);
            }
        }, AD_VIEW_TIME);
    }

    void onContinueButtonClicked() {
        exit();
    }

    void onRemoveAdsButtonClicked() {
        AdController.removeAds(this, genericPurchasingManager);
    }

    /**
     * Left empty, so a new intent leaves the current ad screen as it is.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        removeAdContent();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the continue button has been enabled.
        if (continueImageButton.isEnabled()) {
            exit();
        }
    }

    private void exit() {
        // The listener is told first, before the views are detached and the activity finishes.
        if (adDismissedListener != null) {
            adDismissedListener.onAdDismissed();
        }

        removeAdContent();

        finish();
    }

    /**
     * Any inventory change closes the ad once the player holds at least one NoAds item. Runs on the
     * main thread, as closing the ad detaches its views.
     */
    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryEvent event) {
        // listen for a NoAds event so we can close the ads.
        boolean hasNoAds = InventoryManager.getInstance().getQuantity(CommodityKey.NoAds) > 0;
        if (hasNoAds) {
            exit();
        }
    }
}
