/*
 * Lets callers pass commodity key and quantity pairs. Each pair is mapped through a function that
 * has the application's commodity display data source injected as its first argument, and the
 * resulting list goes to the parent list view for display.
 */
package com.renvifen.core.inventory;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.util.List;

public class StoreCommodityQuantityPairListView extends ItemQuantityPairListView {
    private static final String TAG = StoreCommodityQuantityPairListView.class.getCanonicalName();

    public StoreCommodityQuantityPairListView(final Context context) {
        super(context);
    }

    public StoreCommodityQuantityPairListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCommodityKeyQuantityPairList(List<Pair<CommodityKey, Integer>> commodityKeyQuantityPairs) {
        super.setItemQuantityPairList(
                FP.map(FP.injectFirst(Application.getInstance().getCommodityDisplayDataSource()), commodityKeyQuantityPairs));
    }
}
