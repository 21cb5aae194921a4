/*
 * Gson payload that carries the store layout for showing an in-app purchase screen. The
 * no-argument constructor leaves the layout null.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.FastTrack;

public class ShowIapDto {
    private static final String TAG = ShowIapDto.class.getCanonicalName();

    @Expose
    private FastTrack.FastTrackLayout storeLayout;

    public ShowIapDto(FastTrack.FastTrackLayout layout) {
        storeLayout = layout;
    }

    public ShowIapDto() {}

    public FastTrack.FastTrackLayout getStoreLayout() {
        return storeLayout;
    }
}
