/*
 * Abstract display source that looks up a commodity key's string in a map of drawable resource ids
 * supplied by a subclass, then loads that drawable through the application context.
 */
package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityKey;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class CommodityKeyToResIdCommodityDisplayDataSource implements CommodityDisplayDataSource {

    private static final String TAG = CommodityKeyToResIdCommodityDisplayDataSource.class.getCanonicalName();

    @Override
    @NotNull
    public Drawable evaluate(@NotNull CommodityKey commodityKey) {
        // A key that is absent from the map returns null before any resource lookup.
        Integer drawableId = getUnderlyingStringIntegerMap().get(commodityKey.getKey());
        if (drawableId == null) {
            return null;
        }
        return Application.getContext().getResources().getDrawable(drawableId);
    }

    @NotNull
    public abstract Map<String, Integer> getUnderlyingStringIntegerMap();

}
