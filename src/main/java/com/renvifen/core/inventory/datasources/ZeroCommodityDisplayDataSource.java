package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.inventory.api.CommodityKey;

/**
 * The default when a game supplies no commodity images: every key maps to no drawable.
 */
public class ZeroCommodityDisplayDataSource implements CommodityDisplayDataSource {
    @Override
    public Drawable evaluate(CommodityKey commodityKey) {
        return null;
    }
}
