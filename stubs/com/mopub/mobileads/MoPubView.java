// Stand-in for the MoPub SDK's banner view (new and old listener APIs): it takes no room until
// an ad fills it; every load with an ad unit id fills it with a plain solid 320x50dp banner.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {
    public enum LocationAwareness { LOCATION_AWARENESS_NORMAL, LOCATION_AWARENESS_DISABLED }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView m);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView m);
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(MoPubView m, String url);
    }

    public interface OnAdClickedListener {
        void OnAdClicked(MoPubView m);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private Location location;
    private boolean autorefreshEnabled = true;
    private boolean testing;
    private boolean destroyed;
    private LocationAwareness locationAwareness = LocationAwareness.LOCATION_AWARENESS_NORMAL;
    private BannerAdListener bannerAdListener;
    private OnAdLoadedListener onAdLoadedListener;
    private OnAdFailedListener onAdFailedListener;
    private OnAdWillLoadListener onAdWillLoadListener;
    private OnAdClickedListener onAdClickedListener;
    private CustomEventListener customEventListener;
    private boolean filled;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The flag is only stored and no refresh ever happens here, whereas the MoPub SDK reloads the
     * banner periodically while autorefresh is enabled.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        onAdLoadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        onAdFailedListener = listener;
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
        onAdWillLoadListener = listener;
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        onAdClickedListener = listener;
    }

    public void setCustomEventListener(CustomEventListener listener) {
        customEventListener = listener;
    }

    /** Unfilled, the view takes no room; filled, it is a 320x50dp banner. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(filled ? resolveSize(Math.round(320 * density), widthMeasureSpec) : 0,
                filled ? resolveSize(Math.round(50 * density), heightMeasureSpec) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (filled) {
            canvas.drawColor(0xff2e7d32);
        }
    }

    /** Asks for an ad; the answer (a solid banner, or a failure without an ad unit) comes on the main thread. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        if (onAdWillLoadListener != null) {
            onAdWillLoadListener.OnAdWillLoad(this, adUnitId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Any non-empty ad unit id fills the view without a network request, unlike the
                // MoPub SDK, which asks its ad server for a banner and can fail with no fill;
                // keywords, location and testing are never sent.
                if (TextUtils.isEmpty(adUnitId)) {
                    customEventDidFailToLoadAd(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    customEventDidLoadAd();
                }
            }
        });
    }

    /** A custom event filled this view. */
    public void customEventDidLoadAd() {
        filled = true;
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
        if (bannerAdListener != null) {
            bannerAdListener.onBannerLoaded(this);
        }
        if (onAdLoadedListener != null) {
            onAdLoadedListener.OnAdLoaded(this);
        }
    }

    /** A custom event found no ad for this view. */
    public void customEventDidFailToLoadAd() {
        customEventDidFailToLoadAd(MoPubErrorCode.NETWORK_NO_FILL);
    }

    private void customEventDidFailToLoadAd(MoPubErrorCode errorCode) {
        if (bannerAdListener != null) {
            bannerAdListener.onBannerFailed(this, errorCode);
        }
        if (onAdFailedListener != null) {
            onAdFailedListener.OnAdFailed(this);
        }
    }

    @Override
    public boolean performClick() {
        if (bannerAdListener != null) {
            bannerAdListener.onBannerClicked(this);
        }
        if (onAdClickedListener != null) {
            onAdClickedListener.OnAdClicked(this);
        }
        return super.performClick();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        bannerAdListener = null;
        onAdLoadedListener = null;
        onAdFailedListener = null;
        customEventListener = null;
    }
}
