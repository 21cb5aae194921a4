/*
 * Fetches the offer wall inbox through the shared API client and handles the reply in one static
 * handler. When the reply has data, the first conversion's reward amount is logged to analytics
 * and shown in a long toast. A non-empty inventory list in the reply replaces the commodities held
 * by the inventory manager. offerWallEnabled always returns false.
 */
package com.renvifen.core.ads.offerwall;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

import timber.log.Timber;

public class OfferWallManager {

    private final static int OFFERS_DISABLED = -1;

    /**
     * Reports the first conversion in the inbox and applies the returned inventory.
     */
    private static TypedAsyncHttpResponseHandler<V3OfferwallInboxResponse> inboxResponseHandler =
            new TypedAsyncHttpResponseHandler<V3OfferwallInboxResponse>(new TypeToken<APIResponse<V3OfferwallInboxResponse>>() {}) {
                @Override
                public void onSuccess(int statusCode, APIResponse<V3OfferwallInboxResponse> response) {
                    Timber.d("inboxSuccess");
                    // A reply without data skips both the reward notice and the inventory update.
                    final V3OfferwallInboxResponse data = response.getData();
                    if(data != null) {
                        List<OfferwallConversion> conversions = data.getConversions();
                        // Only the first conversion is reported, even when the inbox holds
                        // several; for example, conversions of 5, 10 and 20 give a single notice
                        // for 5.
                        if(conversions.size() > 0) {
                            OfferwallConversion firstReward = conversions.get(0);

                            Application.getAnalytics().log(Analytics.OFFERWALL_success, new Params().put("conversion", firstReward.getRewardAmount()));
                            SafeToast.show(Application.getContext().getString(
                                    R.string.offer_wall_credit,
                                    firstReward.getRewardAmount(),
                                    Config.CURRENCY.getName(firstReward.getRewardAmount())
                            ), Toast.LENGTH_LONG);
                        }
                        List<InventoryLineItem> inventory = data.getInventory();
                        // An empty inventory list leaves the current commodities untouched instead
                        // of clearing them.
                        if(!inventory.isEmpty()) {
                            InventoryManager.getInstance().setCommodities(inventory);
                        }
                    }
                }
            };

    /**
     * Fetch the offer wall inbox from the server
     */
    public static void fetchInbox() {
        // The request is dispatched through makeRequest by its own request mode, so it may be sent
        // alone, batched, or held in the queue.
        APIAsyncClient.run(new V3OfferwallGetInboxRequestDto().toAPIRequest(), inboxResponseHandler);
    }

    public static boolean offerWallEnabled() {
        return false;
    }

    public static void connect(Context context) {

    }

    public static void launchOfferWall() {

    }
}
