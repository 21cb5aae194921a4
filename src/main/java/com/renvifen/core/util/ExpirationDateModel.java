/*
 * Gson model of a response whose "tabs" array maps to StoreTabInfo items; the list is null when
 * the key is absent.
 */
package com.renvifen.core.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpirationDateModel {
    private static final String TAG = ExpirationDateModel.class.getCanonicalName();

    @Expose
    @SerializedName("tabs")
    private List<StoreTabInfo> tabs;

    public List<StoreTabInfo> getTabs() {
        return tabs;
    }
}
