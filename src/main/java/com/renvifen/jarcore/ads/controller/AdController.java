/*
 * Decides whether ads are shown and runs the remove-ads flow. adsEnabled combines the build's free
 * flag and a user preference with the NoAds inventory entry. removeAds either buys a store item
 * from the Advertisements category, directly or after a choice dialog, or opens a configured link
 * when in-app purchase is turned off by a resource flag.
 */
package com.renvifen.jarcore.ads.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasePromptDialogBuilder;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class AdController {
    private static final String TAG = AdController.class.getCanonicalName();

    /**
     * Paid builds, or ads turned off in preferences, give false. Otherwise a missing NoAds item
     * gives true, a subscription gives true unless it is valid, and any other item gives true only
     * at quantity 0, so quantity 1 gives false.
     */
    public static boolean adsEnabled() {
        InventoryLineItem commodity = InventoryManager.getInstance().getCommodity(CommodityKey.NoAds);
        if (Config.BUNDLE.isFree() && Preferences.getInstance().isShowAds()) {
            if (commodity == null) {
                return true;
            } else if (commodity instanceof SubscriptionItem) {
                return !((SubscriptionItem) commodity).isValid();
            } else {
                return commodity.getQuantity() == 0;
            }
        } else {
            return false;
        }
    }

    public static void removeAds(final Activity activity, final GenericPurchasingManager purchasingManager) {
            Application.getAnalytics().log(Analytics.ADS_Remove_Ads_Clicked);
            // This resource flag chooses between in-app purchase and the external link.
            if (Application.getInstance().getResources().getBoolean(R.bool.remove_ads_iap)) {
                final List<StoreCommodity> storeCommodities = getRemoveAdsCommodities();

                // A null list means nothing was fetched; the click is logged and nothing else
                // happens.
                if (storeCommodities == null) {
                    Timber.e("No remove ads commodities");
                    return;
                }

                // The purchase context is set before either purchase path runs, including the one
                // inside the dialog callback.
                purchasingManager.setContext(Enums.IapContext.REMOVE_ADS);

                // A single item is bought directly. Any other size, even an empty list, goes to
                // the choice dialog.
                if (storeCommodities.size() == 1) {
                    purchasingManager.purchase(storeCommodities.get(0));
                } else {
                    new PurchasePromptDialogBuilder(activity)
                            .setStoreCommodities(storeCommodities)
                            .setOnCommoditySelectListener(new PurchasePromptDialogBuilder.OnCommoditySelectListener() {
                                @Override
                                public void onCommoditySelect(StoreCommodity storeCommodity) {
                                    purchasingManager.purchase(storeCommodity);
                                }
                            })
                            .show();
                }
            } else {
                // The link comes from remote settings, with a built-in store link used when the
                // key is absent.
                Uri uri = Uri.parse(Settings.getString("android_ads_remove_ads_link", "market://details?id=com.renvifen.dice"));

                // A market link with an id opens the store through Update; any other link goes to
                // a generic view intent, and failures such as no handler are only logged.
                if ("market".equals(uri.getScheme()) && uri.getQueryParameter("id") != null) {
                    Update.openMarketForPackage(activity, uri.getQueryParameter("id"));
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Timber.e("Exception opening URI %s", uri.toString());
                    }
                }
            }
        }

    /**
     * Returns whatever the fetcher gives for the Advertisements category, which may be null.
     */
    @Nullable
    private static List<StoreCommodity> getRemoveAdsCommodities() {
        return new CommodityFetcher()
        .withCommodityCategoryKeys(CommodityCategoryKey.Advertisements)
        .get();
    }
}
