/*
 * Holds one blocked user as read from JSON: id, name and small picture URL, each field marked with
 * @Expose.
 */
package com.renvifen.core.modules.settings.api;

import com.google.gson.annotations.Expose;

/**
 * One blocked user.
 */
public class BlockListItem {
    @Expose private long id;
    @Expose private String name;
    @Expose private String pictureUrlSmall;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }
}
