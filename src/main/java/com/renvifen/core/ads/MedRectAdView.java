/*
 * Shows a full-screen overlay holding the ad view supplied by MoPubInterstitialAdManager, centered
 * below a top bar with a remove-ads button and a continue button. The constructor does all setup,
 * and only when the context is an Activity: it inflates the layout, captures the dismissal
 * listener, attaches the ad content, wires the buttons and registers on the app event bus. The
 * continue button starts faded and disabled; after AD_VIEW_TIME a posted runnable enables it and
 * tells the delegate that dismissal is allowed. Tapping continue, or an inventory event showing a
 * positive NoAds quantity, asks the delegate to dismiss the view. The owner must call destroy to
 * cancel the timer, leave the event bus, notify the dismissal listener and detach the ad content.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;

import org.jetbrains.annotations.NotNull;

public class MedRectAdView extends RelativeLayout {
    private static final String TAG = MedRectAdView.class.getCanonicalName();

    /**
     * Milliseconds the continue button stays disabled before the posted runnable in setupButtons
     * enables it.
     */
    private static final int AD_VIEW_TIME = 5000;
    /**
     * Alpha on a 0 to 255 scale; setupButtons divides it by 255f, so 100 becomes about 0.39 for
     * View.setAlpha.
     */
    private static final int SEMITRANSPARENT_ALPHA = 100;

    Activity activity;
    /**
     * Read once in the constructor and called from destroy, so the listener sees every teardown of
     * a fully built view.
     */
    MoPubInterstitialAdManager.AdDismissedListener adDismissedListener;

    private MedRectAdViewDelegate delegate;

    RelativeLayout rootView;
    RelativeLayout topBar;
    RelativeLayout adContentRelativeLayout;
    View removeAdsImageButton;
    View continueImageButton;

    GenericPurchasingManager genericPurchasingManager;
    Handler handler;

    public MedRectAdView(Context context, @NotNull MedRectAdViewDelegate delegate) {
        super(context);
        // With any other Context the view stays empty: no layout, buttons, timer, listener or
        // event registration is set up.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.delegate = delegate;

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root carries no layout params of its own;
            // match-parent params are supplied when it is added below.
            this.rootView = (RelativeLayout) layoutInflater.inflate(R.layout.mopub_interstitial_ad_activity, null);
            // A clickable root consumes taps, so touches on empty parts of the overlay do not
            // reach views underneath it.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {}   // Do Nothing
            });

            this.topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
            this.adContentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.adContentRelativeLayout);
            this.removeAdsImageButton = rootView.findViewById(R.id.removeAdsImageButton);
            this.continueImageButton = rootView.findViewById(R.id.continueImageButton);

            // Add the rootView to this
            RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                               ViewGroup.LayoutParams.MATCH_PARENT);
            addView(rootView, rootViewLayoutParams);

            adDismissedListener = MoPubInterstitialAdManager.getAdDismissedListener();

            // These three calls depend on the view lookups above, so they must stay after
            // findViewById and addView.
            setAdContent();
            setupButtons();
            registerForEvents();
        }
    }

    private void setAdContent() {
        // When the manager has no ad view, the content container is simply left empty.
        View adContentView = MoPubInterstitialAdManager.getAdContentView();
        if (null != adContentView) {
          // Copies only the container's width and height, then adds the centering rule so the ad
          // sits in the middle of its slot.
          RelativeLayout.LayoutParams adContentViewLayoutParams = new RelativeLayout.LayoutParams(adContentRelativeLayout.getLayoutParams());
          // Center the ad
          adContentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
          adContentRelativeLayout.addView(adContentView, adContentViewLayoutParams);
        }
    }

    private void setupButtons() {
        // Only visibility follows the config flag; the click listener below is attached either
        // way.
        if (Settings.getMutableBoolean(R.bool.android_ads_remove_ads_enabled)) {
            removeAdsImageButton.setVisibility(View.VISIBLE);
        } else {
            removeAdsImageButton.setVisibility(View.GONE);
        }

        removeAdsImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveAdsButtonClicked();
            }
        });

        continueImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonClicked();
            }
        });

        // Fade and disable continue button on startup
        continueImageButton.setAlpha(SEMITRANSPARENT_ALPHA / 255f);
        continueImageButton.setEnabled(false);
        // ... and re-enable (de-fade) it after minimum viewing duration
        handler = new Handler();
        // Runs once, 5000 ms after construction: restores full opacity, enables the button and
        // signals the delegate; destroy cancels it if it has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueImageButton.setAlpha(1f);
                continueImageButton.setEnabled(true);
                delegate.allowMedRectAdViewDismiss();
            }
        }, AD_VIEW_TIME);
    }

    private void removeAdContent() {
        adContentRelativeLayout.removeAllViews();
    }

    void onContinueButtonClicked() {
        exit();
    }

    void onRemoveAdsButtonClicked() {
        AdController.removeAds(activity, genericPurchasingManager);
    }

    private void exit() {
        // Does not tear itself down; the delegate decides how to remove the view and is expected
        // to call destroy.
        delegate.doDismissMedRectAdView(this);
    }

    /**
     * Drops pending callbacks and unregisters first, so inventory events cannot trigger exit during
     * teardown. Then it notifies the dismissal listener and detaches the ad content.
     */
    public void destroy() {
        // The handler is null only when the constructor skipped setup because the context was not
        // an Activity.
        if (null != handler)
            handler.removeCallbacksAndMessages(null);
        unregisterForEvents();
        if(null != adDismissedListener)
            adDismissedListener.onAdDismissed();
        removeAdContent();
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * React to InventoryEvents.
     * @param inventoryEvent the InventoryEvent.
     */
    @EventBusCallable
    public void onEvent(InventoryManager.InventoryEvent inventoryEvent) {
        // Every inventory event rechecks the count: a NoAds quantity of 1 dismisses the view, 0
        // leaves it showing.
        if (InventoryManager.getInstance().getQuantity(CommodityKey.NoAds) > 0) {
            exit();
        }
    }

    /**
     * allowMedRectAdViewDismiss fires once, when the viewing timer ends; doDismissMedRectAdView
     * fires on continue or when NoAds is owned.
     */
    public interface MedRectAdViewDelegate {
        void allowMedRectAdViewDismiss();
        void doDismissMedRectAdView(MedRectAdView adView);
    }
}
