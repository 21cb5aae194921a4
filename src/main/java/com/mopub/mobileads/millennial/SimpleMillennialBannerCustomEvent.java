/*
 * Loads a Millennial Media banner for MoPub. The banner's apid, width and height come from server
 * extras when all three are valid. Otherwise the apid comes from AdConfig, and the size falls back
 * to 320x50 if the dimensions cannot be parsed. loadBanner initializes the SDK, builds an MMAdView
 * and starts the request. The inner MillennialRequestListener then reports success or a translated
 * MoPubErrorCode through the listener stored at the start of the load. Any exception thrown during
 * setup becomes NETWORK_INVALID_STATE.
 */
package com.mopub.mobileads.millennial;

import android.content.Context;
import android.location.Location;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MPMillennialBannerCustomEvent;
import com.mopub.mobileads.MoPubErrorCode;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

import java.util.Map;

public class SimpleMillennialBannerCustomEvent extends CustomEventBanner {
    private static final String TAG = SimpleMillennialBannerCustomEvent.class.getCanonicalName();

    /**
     * Set at the start of loadBanner; the inner request listener reads it when the request
     * finishes.
     */
    private CustomEventBannerListener mBannerListener;
    /**
     * This view is what MoPub receives on success; onInvalidate detaches its listener.
     */
    private MMAdView mMillennialAdView;

    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_HEIGHT_KEY = "adHeight";
    public static final String APID_KEY = "adUnitID";

    @Override
    protected void loadBanner(final Context context,
            final CustomEventBannerListener customEventBannerListener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // Stored first because the asynchronous request callbacks report through this field.
        mBannerListener = customEventBannerListener;
        String apid;
        int width;
        int height;
        // In this branch extrasAreValid has already parsed both dimensions, so these parses cannot
        // throw.
        if (extrasAreValid(serverExtras)) {
            apid = serverExtras.get(APID_KEY);
            width = Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
            height = Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
        } else {
            try {
                // Dimensions are parsed again so that valid sizes are kept when only the apid key
                // is missing. For example, adWidth "300" and adHeight "250" with no adUnitID give
                // a 300x250 banner with the apid from config.
                width = Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
                height = Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
            } catch (final NumberFormatException exception) {
                BannerAdLogEventController.logNetworkLogAdLogEvent(MPMillennialBannerCustomEvent.class, "missing ad width/ ad height from server extras.  This can happen if millennial is accessed from outside of MoPub.");
                // Integer.parseInt throws NumberFormatException for null or non-numeric text. If
                // either value fails, both become 320x50, even a width that had already parsed.
                width = 320;
                height = 50;
            }
            // Every fallback path uses the apid from config, even when server extras held one.
            apid = AdConfig.getCurrentConfiguration().getMillennialBannerApid();
        }
        try {
            // All SDK setup runs inside the try, so any exception here is logged, sent to
            // analytics and reported as NETWORK_INVALID_STATE.
            MMSDK.initialize(context);
            MMSDK.setBroadcastEvents(false);
            mMillennialAdView = new MMAdView(context);
            mMillennialAdView.setApid(apid);
            mMillennialAdView.setWidth(width);
            mMillennialAdView.setHeight(height);
            mMillennialAdView.setListener(new MillennialRequestListener());
            // The location in localExtras is optional. It is set on MMRequest through a static
            // call rather than on this request; a value that is not a Location throws
            // ClassCastException, which the catch below turns into a failure.
            Location location = (Location) localExtras.get("location");
            if (location != null) {
                MMRequest.setUserLocation(location);
            }
            MMRequest mmRequest = new MMRequest();
            mMillennialAdView.setMMRequest(mmRequest);
            mMillennialAdView.setId(MMSDK.getDefaultAdId());
            // Starts the request; the result arrives through MillennialRequestListener, not as a
            // return value.
            mMillennialAdView.getAd();
        } catch (Exception exception) {
            BannerAdLogEventController.logNetworkLogAdLogEvent(MPMillennialBannerCustomEvent.class, exception.getMessage());
            AdLogger.e(TAG,
                    "Error in Millennial banner", exception);
            Application.getAnalytics().log(exception);
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    /**
     * Returns true only when both dimensions parse and the apid key is present. containsKey is
     * true even for a key mapped to null. For example, {"adWidth":"320","adHeight":"50"} with no
     * adUnitID gives false.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        try {
            Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
            Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
        } catch (NumberFormatException exception) {
            return false;
        }
        return serverExtras.containsKey(APID_KEY);
    }

    @Override
    protected void onInvalidate() {
        if (mMillennialAdView != null) {
            // Detaching the listener keeps a late SDK callback from reporting to MoPub after
            // invalidation.
            mMillennialAdView.setListener(null);
        }
    }

    /**
     * Only requestCompleted and requestFailed act on events; overlay and tap callbacks are
     * ignored.
     */
    class MillennialRequestListener implements RequestListener {

        @Override
        public void MMAdOverlayLaunched(MMAd ad) {
        }

        @Override
        public void MMAdOverlayClosed(MMAd ad) {
        }

        @Override
        public void MMAdRequestIsCaching(MMAd ad) {
        }

        @Override
        public void onSingleTap(MMAd ad) {
        }

        @Override
        public void requestCompleted(MMAd ad) {
            AdLogger.d("MoPub", "Millennial banner request completed");
            // Hands the view itself to MoPub as the loaded banner.
            mBannerListener.onBannerLoaded(mMillennialAdView);
        }

        @Override
        public void requestFailed(MMAd ad, MMException exception) {
            // Error code 17 is treated as an ad that has already been loaded
            if (exception.getCode() == 17) {
                AdLogger.d("MoPub", "Millennial banner ad was already loaded...");
                mBannerListener.onBannerLoaded(mMillennialAdView);

            } else {
                AdLogger.d("MoPub", "Millennial banner ad failed.");
                MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
                // Code 10 becomes NETWORK_TIMEOUT and code 14 becomes NETWORK_NO_FILL. Codes 11,
                // 15 and 100, and any code not listed, stay UNSPECIFIED, and the other listed
                // codes become NETWORK_INVALID_STATE. For example, code 14 leads to
                // onBannerFailed(NETWORK_NO_FILL).
                switch (exception.getCode()) {
                case 1:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 2:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 3:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 10:
                    errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                    break;
                case 11:
                    errorCode = MoPubErrorCode.UNSPECIFIED;
                    break;
                case 12:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 13:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 14:
                    errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                    break;
                case 15:
                    errorCode = MoPubErrorCode.UNSPECIFIED;
                    break;
                case 16:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 17:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 20:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 21:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 22:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 23:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 24:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 25:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 26:
                    errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                    break;
                case 100:
                    errorCode = MoPubErrorCode.UNSPECIFIED;
                    break;
                default:
                    break;
                }
                // The SDK message is logged before MoPub is told of the failure.
                BannerAdLogEventController.logNetworkLogAdLogEvent(MPMillennialBannerCustomEvent.class, exception.getMessage());
                mBannerListener.onBannerFailed(errorCode);
            }
        }
    }
}
