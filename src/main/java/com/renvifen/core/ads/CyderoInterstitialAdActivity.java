/*
 * Shows a prepared interstitial full screen and closes it on continue, back, a completed purchase
 * or a NoAds inventory event. onResume attaches the view from CyderoInterstitialAdManager's static
 * slot and fetches the static dismissed listener. onPause and onDestroy detach that view so it can
 * be attached again later. setupButtons runs on each resume and disables continue for
 * AD_VIEW_TIME, and back follows the continue button's enabled state. Every close path goes
 * through exit, which notifies the listener, detaches the view and finishes.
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

/**
 * Full-screen host for an interstitial. It shows the view held in CyderoInterstitialAdManager's
 * static slot. Continue and back stay blocked for AD_VIEW_TIME after each resume.
 */
public class CyderoInterstitialAdActivity extends BaseActivity {

    /**
     * Milliseconds that continue and back stay disabled after each resume: 5000 ms, or five
     * seconds.
     */
    private static final int AD_VIEW_TIME = 5000;

    RelativeLayout topBar;
    RelativeLayout adContentRelativeLayout;

    View removeAdsImageButton;
    View continueImageButton;

    GenericPurchasingManager genericPurchasingManager;
    Handler handler;

    CyderoInterstitialAdManager.AdDismissedListener adDismissedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mopub_interstitial_ad_activity);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        adContentRelativeLayout = (RelativeLayout) findViewById(R.id.adContentRelativeLayout);

        removeAdsImageButton = findViewById(R.id.removeAdsImageButton);
        continueImageButton = findViewById(R.id.continueImageButton);

        // The remove-ads button appears only when this setting is on, though setupButtons attaches
        // its click listener either way.
        if (Settings.getMutableBoolean(R.bool.android_ads_remove_ads_enabled)) {
            removeAdsImageButton.setVisibility(View.VISIBLE);
        } else {
            removeAdsImageButton.setVisibility(View.GONE);
        }

        genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // A successful purchase reported by the purchasing manager closes the ad through exit, so
        // the dismissed listener still fires.
        genericPurchasingManager.initialize(this, this, new DefaultPurchasingListener() {
            @Override
            public void onSuccess(final List<StoreCommodity> products) {
                exit();
            }
        });

        if (!getResources().getBoolean(R.bool.ads_fullscreen_topbar_enabled)) {
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeAdContent();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    private void setAdContent() {
        View adContentView = CyderoInterstitialAdManager.getAdContentView();
        if (adContentView != null) {
            // The params copy the container's own layout params and add centering, so the ad view
            // is sized like the container and centered in it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adContentRelativeLayout.getLayoutParams());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adContentRelativeLayout.addView(adContentView, params);
        }
        setupButtons();
        // The listener is read on every resume, so a listener set on the manager after onCreate is
        // still picked up.
        adDismissedListener = CyderoInterstitialAdManager.getAdDismissedListener();
    }

    private void removeAdContent() {
        // adContentView is a single shared static view, and Android refuses to add a view that
        // still has a parent, so it must be detached here before it can be shown again.
        adContentRelativeLayout.removeAllViews();
    }

    private void setupButtons() {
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
        continueImageButton.setAlpha(100.0f / 255.0f);
        // At alpha 100/255, about 0.39, the button looks dimmed while disabled, and onBackPressed
        // checks this same enabled flag, so back is blocked for the same time.
        continueImageButton.setEnabled(false);

        // enable the continue button after a preset time
        handler = new Handler();
        // After 5000 ms the button returns to full opacity and accepts clicks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueImageButton.setAlpha(1.0f);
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

    @Override
    public void onDestroy() {
        removeAdContent();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the continue delay has passed, so neither path closes the ad
        // sooner.
        if (continueImageButton.isEnabled()) {
            exit();
        }
    }

    private void exit() {
        // Null when no listener was registered with the manager before the resume; the ad then
        // just closes.
        if (adDismissedListener != null) {
            adDismissedListener.onAdDismissed();
        }
        removeAdContent();
        finish();
    }

    /**
     * Any inventory event rechecks NoAds. Once its quantity is positive, for example after the
     * remove-ads purchase, the ad closes. Runs on the main thread, as closing the ad detaches its
     * views.
     */
    @EventBusCallable
    public void onEventMainThread(final InventoryManager.InventoryEvent event) {
        if (InventoryManager.getInstance().getQuantity(CommodityKey.NoAds) > 0) {
            exit();
        }
    }
}
