/*
 * Builds the GET for the game's inventory; it has no fields, so every instance yields the same
 * request.
 */
package com.renvifen.core.inventory.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Fetches the user's inventory (items, subscriptions, gifts) for this game.
 */
public class InventoryGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/inventory/%s/";

    @Override
    public APIRequest toAPIRequest() {
        // Config.GAME fills the %s, the same path CommodityCreditRequest posts to.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME));
    }
}
