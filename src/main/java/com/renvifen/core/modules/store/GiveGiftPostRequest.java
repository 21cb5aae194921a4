/*
 * Request body for giving one commodity to an in-app user, built from a rematch candidate and an
 * inventory item and turned into a POST on the game's gifts endpoint against the USERS server.
 */
package com.renvifen.core.modules.store;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.contacts.RematchCandidate;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GiveGiftPostRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v4/gifts/%s";

    private static final String TAG = GiveGiftPostRequest.class.getCanonicalName();

    @Expose
    private int commodityId;
    @Expose
    private int quantity;
    @Expose
    private long recipientUserId;

    /**
     * The quantity argument is used instead of the item's own quantity; the gifting dialog passes
     * 1.
     */
    public GiveGiftPostRequest(RematchCandidate contact, InventoryLineItem gifts, int quantity) {
        this.commodityId = gifts.getCommodityId();
        this.quantity = quantity;
        this.recipientUserId = contact.getUserId();
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the path formatting independent of the device locale.
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
