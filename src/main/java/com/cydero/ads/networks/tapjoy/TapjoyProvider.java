/*
 * Serves Tapjoy offer walls to the ad manager and forwards user ids, in-app purchases and activity
 * start and stop events to the Tapjoy SDK. The first instance connects the SDK, sets debug mode
 * from Ads and subscribes to IAP events. A successful connect sets the user id from the
 * KeywordStore, then notifies and drops the registered connect-success listeners. loadOfferWall
 * must run before showOfferWall, because it creates the placement and listener that showOfferWall
 * checks and reuses.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.Ads;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyOfferWallListener;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyOnConnectSuccessListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.iap.IapEventListener;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapjoyProvider extends EmptyActivityLifecycleCallbacks implements OfferWallProvider, KeywordStoreUpdateListener, IapEventListener {

    public static final String PRODUCT_ID = "productId";
    public static final String TYPE = "type";
    public static final String PRICE = "price";
    public static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    public static final String PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    public static final String NAME = "tapjoy";

    /**
     * Static, so the SDK is connected only by the first provider built in the process. Later
     * instances still register as keyword listeners but skip the connect, debug setup and IAP
     * subscription.
     */
    private static boolean configured = false;

    /**
     * Shared by all instances. addConnectSuccessListener fills it, and it is emptied after the
     * listeners are notified on connect success.
     */
    private static List<TapjoyOnConnectSuccessListener> connectSuccessListners = new ArrayList<>();
    private final TapjoyConfig config;
    private final KeywordStore keywordStore;
    private TapjoyOfferWallListener offerWallListener;
    @Nullable private TJPlacement offerWallPlacement;
    @Nullable
    private Map<String, TJPlacement> contextualAdPlacementMap = new HashMap<>();

    public TapjoyProvider(final Context context, final TapjoyConfig config, final KeywordStore keywordStore) {
        this.config = config;
        this.keywordStore = keywordStore;
        this.keywordStore.addUpdateListener(this);

        if (!configured) {
            configured = true;
            tapjoyConnect(context);
            Tapjoy.setDebugEnabled(Ads.getIsDebug());
            IapObserver.getInstance().addIapEventListener(this);
        }
    }

    protected void tapjoyConnect(final Context context) {
        Tapjoy.connect(context, config.apiKey, new Hashtable<String, Object>(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                setUserId();
                notifyListeners(context);
            }

            @Override
            public void onConnectFailure() {
                // No action we can take.
            }
        });
    }

    @Override
    public void loadOfferWall(final Activity activity, final OfferWallProviderLoadListener listener) {
        // Each load replaces the previous listener and placement, so showOfferWall always acts on
        // the most recent request.
        offerWallListener = new TapjoyOfferWallListener(activity, listener);
        offerWallPlacement = new TJPlacement(activity, config.offerWallPlacement, offerWallListener);
        offerWallPlacement.requestContent();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_LOAD_REQUESTED);
    }

    @Override
    public void showOfferWall(final Activity activity, final OfferWallProviderShowListener listener) {
        // Checks run in order: no load yet gives SYSTEM_UNINITIALIZED, content not ready gives
        // NO_FILL, and ready but not available gives NO_AD_READY. Content is shown only when it is
        // both ready and available.
        if (offerWallPlacement == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else if (!shouldShow(offerWallPlacement)) {
            listener.onFailure(AdFailureReason.NO_FILL);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(AdFailureReason.NO_FILL));
        } else if (offerWallPlacement.isContentAvailable()) {
            // The show listener is attached to the listener created at load time, so display
            // events from this placement reach the caller of this show.
            offerWallListener.setShowListener(activity, listener);
            offerWallPlacement.showContent();
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_DISPLAYED);
        } else {
            listener.onFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Tapjoy.onActivityStop(activity);
        // After an activity stops, purchase events are no longer forwarded until an activity
        // starts again and re-subscribes.
        IapObserver.getInstance().removeIapEventListener(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Tapjoy.onActivityStart(activity);
        IapObserver.getInstance().addIapEventListener(this);
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Tapjoy;
    }

    @Override
    public void onKeywordStoreUpdate(String key) {
        // A change to userId is sent to Tapjoy again so it follows user changes after connect.
        // Other keys are ignored.
        if ("userId".equals(key)) {
            setUserId();
        }
    }

    @Override
    public void reportIapEvent(String productId, String name, int priceCents, String currencyCode) {
        try {
            final JSONObject skuDetails = getSkuDetails(productId, name, priceCents, currencyCode);
            // Tapjoy receives the purchase as a JSON string shaped like store SKU details. The
            // other three arguments are passed as null.
            Tapjoy.trackPurchase(skuDetails.toString(), null, null, null);
        } catch (JSONException e) {
            // A JSON failure is only logged, so a purchase that cannot be encoded is not tracked.
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.None, AdType.NONE, EventType.NONE, new Pair<String, Object>("Error", e.getMessage()));
        }
    }

    @NonNull
    private JSONObject getSkuDetails(final String productId, final String name, final int priceCents, final String currencyCode) throws JSONException {
        final JSONObject skuDetails = new JSONObject();
        skuDetails.put(PRODUCT_ID, productId);
        skuDetails.put(TYPE, "inapp");
        // Example: 199 cents gives 1.99f, so price is "$1.99" and price_amount_micros is about
        // 1990000, while 500 cents gives "$5.0". The dollar sign is added regardless of
        // currencyCode.
        final float price = priceCents / 100f;
        skuDetails.put(PRICE, "$" + price);
        skuDetails.put(PRICE_AMOUNT_MICROS, price * 1000000f);
        skuDetails.put(PRICE_CURRENCY_CODE, currencyCode);
        skuDetails.put(TITLE, name);
        skuDetails.put(DESCRIPTION, "");
        return skuDetails;
    }

    public static AdFailureReason getFailureReason(TJError error) {
        // TJError codes are not mapped to specific reasons
        switch (error.code) {
            default:
                return AdFailureReason.UNSPECIFIED;
        }
    }

    private boolean shouldShow(@Nullable final TJPlacement placement) {
        // isContentReady is checked here, apart from isContentAvailable, which showOfferWall tests
        // next.
        return (placement != null && placement.isContentReady());
    }

    private void setUserId() {
        String userId =  keywordStore.getString("userId");
        // Until the keyword is set there is nothing to send, so a null id leaves Tapjoy's user id
        // untouched.
        if (userId != null) {
            Tapjoy.setUserID(userId);
        }
    }

    public static void addConnectSuccessListener(final TapjoyOnConnectSuccessListener listener) {
        connectSuccessListners.add(listener);
    }

    private void notifyListeners(Context context) {
        for(TapjoyOnConnectSuccessListener listener : connectSuccessListners) {
            listener.onTapjoyConnectSuccessful(context);
        }
        // Clearing after the loop means each listener is notified once, and listeners added
        // afterwards are not called for this connect.
        connectSuccessListners.clear();
    }
}
