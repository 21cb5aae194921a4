/*
 * Request body for giving a commodity to a phantom user identified by a Facebook uid, turned into
 * a POST on the game's phantom GiveGift endpoint against the USERS server. Unlike the regular gift
 * request, the commodity and quantity are nested in a GiftDto under data, next to the phantom
 * user's id and type.
 */
package com.renvifen.core.modules.store;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Config;

import java.io.Serializable;
import java.util.Locale;

public class PhantomGiveGiftPostRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v4/phantom/%s/GiveGift";

    private static final String TAG = PhantomGiveGiftPostRequest.class.getCanonicalName();

    @Expose
    private long phantomUserId;
    @Expose
    private PhantomUserType phantomUserType;
    @Expose
    private GiftDto data;

    public PhantomGiveGiftPostRequest(FacebookContact contact, InventoryLineItem gifts, int quantity) {
        data = new GiftDto(gifts.getCommodityId(), quantity);
        // The type is fixed to Facebook because the constructor only accepts a FacebookContact,
        // whose uid becomes phantomUserId.
        this.phantomUserType = PhantomUserType.Facebook;
        this.phantomUserId = contact.getFacebookUid();
    }


    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }

    /**
     * Holder for the nested data object; it carries only the commodity id and the requested
     * quantity.
     */
    private class GiftDto implements Serializable {
        @Expose
        private int commodityId;
        @Expose
        private int quantity;

        private GiftDto (int commodityId, int quantity) {
            this.commodityId = commodityId;
            this.quantity = quantity;
        }
    }
}
