/*
 * Gives a named type for functions that turn a commodity key into an Android drawable.
 */
package com.renvifen.core.inventory.datasources;

import android.graphics.drawable.Drawable;

import com.cydero.functional.Function;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Declares no members of its own beyond the inherited function.
 */
public interface CommodityDisplayDataSource extends Function<CommodityKey, Drawable> {
}
