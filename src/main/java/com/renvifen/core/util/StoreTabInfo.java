package com.renvifen.core.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store tab from the "tabs" list of the store_tab_categories setting: the price category it
 * shows and its title.
 */
public class StoreTabInfo {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
