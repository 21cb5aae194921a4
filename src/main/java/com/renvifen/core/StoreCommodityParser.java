/*
 * Collects the game-specific store decisions, each answered per StoreCommodity. getRowLayouts and
 * getGridLayouts return whole sets of layout ids. getRowLayout, getGridLayout and getRowVariant
 * choose for one commodity. The two fetchers are given separately for the store and for Unity.
 */
package com.renvifen.core;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

/**
 * How a game shows its store commodities: layouts, texts, images, buttons, and which commodities
 * the store and Unity fetch. Application.getStoreCommodityParser supplies the game's one.
 */
public interface StoreCommodityParser {
    StoreCommodity preProcessCommodity(StoreCommodity commodity);

    int getGridLayout(StoreCommodity commodity);

    int getRowLayout(StoreCommodity commodity);

    TitleSubtitle getQuantityText(StoreCommodity commodity);

    /**
     * The image is delivered through the listener, not returned; only a boolean comes back.
     */
    boolean getDrawable(StoreCommodity commodity, StoreCommodity.CommodityImageListener listener);

    /**
     * Gets the screen and the purchase action listener along with the commodity, and returns the
     * Runnable built from them.
     */
    Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment screen, StoreCommodity.CommodityRunnableListener commodityPurchaseAction);

    StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity);

    String getPurchaseButtonText(StoreCommodity commodity);

    /**
     * Needs the Activity as well as the commodity to build the preview button's click listener.
     */
    View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, Activity activity);

    int[] getRowLayouts();

    int[] getGridLayouts();

    int getRowVariant(StoreCommodity commodity);

    boolean isDisplayable(StoreCommodity commodity);

    CommodityFetcher getDefaultStoreFetcher();

    CommodityFetcher getDefaultUnityFetcher();
}
