/*
 * Shows a full-screen interstitial that hosts an ad view supplied by a subclass, centred in a
 * fixed 300x250 dp box, and lets the user leave only after a delay. onCreate sends the user to the
 * home screen when no InterstitialManager exists; otherwise it wires the continue and remove-ads
 * buttons. onResume attaches the subclass view and starts the delay, and onPause, onDestroy and
 * exit detach it again, with isViewAttached keeping addView from running twice. Every lifecycle
 * step and button press is logged as an AdEvent tagged with the subclass's adapter type.
 */
package com.renvifen.core.ads.interstitial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.Store;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.core.util.config.Settings;

import java.util.List;

public abstract class AdInterstitialActivity extends BaseActivity {
    private static final String TAG = AdInterstitialActivity.class.getCanonicalName();

    /**
     * Delay in milliseconds before continue and back become usable: 5000 ms, five seconds.
     */
    private static final int AD_VIEW_TIME = 5000;
    private View containedView;
    private Handler handler = new Handler();
    private ImageButton continueButton;
    private ImageButton removeAdsButton;
    private RelativeLayout adsFullscreen;
    /**
     * True while containedView is a child of adsFullscreen; onResume sets it and each detach path
     * clears it.
     */
    private boolean isViewAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Redirecting and finishing here means the layout and buttons are never set, so onDestroy
        // relies on its null checks for adsFullscreen.
        if (InterstitialManager.getInstance() == null) {
            Intents.Builder intentBuilder = new Intents.Builder("home.VIEW");
            startActivity(intentBuilder.toIntent());
            finish();
            return;
        }

        setContentView(R.layout.ads_fullscreen);
        analytics(AdEvent.Stage.SHOW, "on_create");

        isViewAttached = false;

        continueButton = ((ImageButton) findViewById(R.id.ads_interstitial_continue));
        removeAdsButton = ((ImageButton) findViewById(R.id.ads_interstitial_remove_ads));
        adsFullscreen = (RelativeLayout) this.findViewById(R.id.ads_fullscreen);

        removeAdsButton.setOnClickListener(removeListener);
        continueButton.setOnClickListener(continueListener);

        // The remove-ads button stays as the layout defines it unless this remote setting is true;
        // the default is false.
        if (Settings.getBoolean("android_ads_remove_ads_enabled", false))
            removeAdsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called on every resume, and the returned view is what the detach paths later remove.
     */
    protected abstract View getView();
    /**
     * The adapter type attached to every AdEvent this screen logs, starting from onCreate.
     */
    protected abstract AdapterType getAdapter();

    /**
     * Empty override, so a new intent delivered to this running activity is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onResume() {
        super.onResume();

        analytics(AdEvent.Stage.SHOW, "on_resume");

        // Copies the container's current params, then converts 300x250 dp to pixels rounded by
        // +0.5; for example density 2.0 gives 600x500 px and density 1.5 gives 450x375.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adsFullscreen.getLayoutParams());
        float scale = this.getResources().getDisplayMetrics().density;
        layoutParams.width = (int)(300*scale+0.5f);
        layoutParams.height = (int)(250*scale+0.5f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // containedView is replaced on every resume even when a view is already attached.
        containedView = getView();
        if(!isViewAttached)
            adsFullscreen.addView(containedView, layoutParams);
        isViewAttached = true;

        // Dim and disable continue until the delay ends; back presses check the same state. Every
        // resume posts a new delayed task, and pause cancels any that is still pending.
        continueButton.setAlpha(100);
        continueButton.setEnabled(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableContinue();
            }
        }, AD_VIEW_TIME);
    }

    @Override
    public void onPause() {
        // Cancels the pending enableContinue, so leaving before five seconds restarts the full
        // delay on the next resume.
        handler.removeCallbacksAndMessages(null);
        if (adsFullscreen != null && containedView != null) {
            analytics(AdEvent.Stage.SHOW, "on_pause/detach_view");
            adsFullscreen.removeView(containedView);
            isViewAttached = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adsFullscreen != null && containedView != null) {
            analytics(AdEvent.Stage.SHOW, "on_destroy/detach_view");
            adsFullscreen.removeView(containedView);
            isViewAttached = false;
        }
        super.onDestroy();
    }

    /**
     * Returns true only when it switched the button from disabled to enabled; if the button is
     * already enabled it changes nothing and returns false.
     */
    public boolean enableContinue() {
        boolean enabled = true;
        if (continueButton.isEnabled()) {
            enabled = false;
        } else {
            continueButton.setAlpha(255);
            continueButton.setEnabled(true);
        }
        return enabled;
    }

    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Application.getAnalytics().log(Analytics.ADS_Remove_Ads_Clicked);
            // A resource flag chooses between buying the "NoAds" commodity in-app and opening a
            // store link read from settings.
            if (Application.getInstance().getResources().getBoolean(R.bool.remove_ads_iap)) {
                Store.purchase(AdInterstitialActivity.this, new StoreCommodity("NoAds"), Enums.IapContext.REMOVE_ADS, new DefaultPurchasingListener() {
                    @Override
                    public void onSuccess(List<StoreCommodity> purchasedCommodities) {
                        exit();
                    }
                });

            } else {
                String remove_link = Settings.getString("android_ads_remove_ads_link", "market://details?id=com.example.game");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(remove_link)));
            }
            // Runs after either branch, so the screen closes as soon as the purchase flow or the
            // link has been started.
            exit();
        }
    };

    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analytics(AdEvent.Stage.SHOW, "continue");
            exit();
        }
    };

    /**
     * Shared by continue, remove-ads and back; it detaches the ad view and logs that before
     * finishing.
     */
    private void exit() {
        if (adsFullscreen != null && containedView != null) {
            analytics(AdEvent.Stage.SHOW, "on_continue/detach_view");
            adsFullscreen.removeView(containedView);
            isViewAttached = false;
        }
        AdInterstitialActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // While continue is still disabled, back does nothing, so the delay also holds the system
        // back button.
        if (continueButton.isEnabled()) {
            analytics(AdEvent.Stage.SHOW, "back_pressed");
            exit();

        }
    }

    /**
     * Calls getAdapter on every event, so a subclass must be able to answer from onCreate onward.
     */
    protected void analytics(AdEvent.Stage stage, String detail) {
        AdEvent adEvent = new AdEvent(getAdapter(), stage, detail, TAG);
        RenviFenAnalyticsController.getInstance().log(adEvent);
    }
}
