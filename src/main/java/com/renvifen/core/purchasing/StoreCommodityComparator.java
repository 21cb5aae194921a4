/*
 * Orders store commodities by ascending quantity, with null placed before any non-null commodity
 * and two references to the same object treated as equal.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Comparator;

public class StoreCommodityComparator implements Comparator<StoreCommodity> {
    private static final String TAG = StoreCommodityComparator.class.getCanonicalName();

    public static final StoreCommodityComparator QUANTITY_COMPARATOR = new StoreCommodityComparator();

    @Override
    public int compare(StoreCommodity storeCommodity, StoreCommodity storeCommodity2) {
        if (storeCommodity == storeCommodity2) {
            return 0;
        }
        if (storeCommodity == null) {
            return -1;
        }
        if (storeCommodity2 == null) {
            return 1;
        }
        // For example, quantities 5 and 12 give -7, so the commodity with quantity 5 sorts first.
        return storeCommodity.getQuantity() - storeCommodity2.getQuantity();
    }
}
