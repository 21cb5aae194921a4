/*
 * Builds the GET request that fetches the in-app product list for the configured game. Bundle and
 * store go in the query string, and the request is pinned to the games server affinity.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class ProductListGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/iap/{game}/all";

    @Expose
    private Enums.Bundle bundle = Config.BUNDLE;

    @Expose
    private Enums.Store store = Config.STORE;

    @Override
    public APIRequest toAPIRequest() {
        // The {game} placeholder becomes the lowercased game name. Bundle and store are read from
        // the fields, which start from Config and have no setters here.
        APIRequest request = new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()), "Bundle=" + bundle.toString() + "&Store=" + store.toString());
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
