/*
 * Holds the parsed product-list response: store commodities grouped into lists under integer
 * price-category keys.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.HashMap;
import java.util.List;

public class ProductListGetResponse {

    @Expose
    private HashMap<Integer, List<StoreCommodity>> priceCategories;

    /**
     * Returns the map itself, or null when the response carried no priceCategories.
     */
    public HashMap<Integer, List<StoreCommodity>> getPriceCategories() {
        return priceCategories;
    }
}
