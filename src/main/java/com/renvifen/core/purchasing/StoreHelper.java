/*
 * Keeps a static cache of store commodities loaded by a product-list request, and answers sale and
 * lookup queries against it. getItems fills the list asynchronously and stamps a cache time; for
 * two minutes after that, callers that pass a listener get the cached list back. The sale and SKU
 * methods read whatever the list holds at the moment, so before the first successful load they see
 * an empty list. Each successful load copies every commodity's IAP SKU into its SKU and tags it
 * with its price-category id, which getCommodity and the tab sale check rely on, then posts a
 * StoreOnSaleEvent.
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.gamelist.StoreOnSaleEvent;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.ProductListGetRequest;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;
import com.renvifen.core.skins.SkinManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ExpirationDateModel;
import com.renvifen.core.util.StoreTabInfo;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class StoreHelper {
    private static final String NL = "\n";
    private static final String PRE_URL = "http://cdn.example/";

    // Placeholder commodity for the built-in default skin, added when skins are enabled
    public static String defaultSkin =
            "{" + NL +
            "    \"Credits\": [" + NL +
            "        {" + NL +
            "            \"ItemType\": 0," + NL +
            "            \"SubscriptionLengthDays\": null," + NL +
            "            \"MappedValue\": 6," + NL +
            "            \"MappedType\": \"Themes\"," + NL +
            "            \"CommodityId\": -10000," + NL +
            "            \"CommodityKey\": \"" + SkinManager.DEFAULT_KEY.getKey() + "\"," + NL +
            "            \"CategoryKey\": \"Themes\"," + NL +
            "            \"CommodityCategoryId\": 4," + NL +
            "            \"CommodityCategoryName\": \"Themes\"," + NL +
            "            \"Name\": \"Default Theme\"," + NL +
            "            \"Quantity\": 1," + NL +
            "            \"Metadata\": {" + NL +
            "                \"Core_PreviewUrl\": \"" + PRE_URL + "blue/" + "<platform>/1/<device>/<resolution>/preview.png\"," + NL +
            "                \"Core_ThumbnailUrl\": \"" + PRE_URL + "blue/" + "<platform>/1/<device>/<resolution>/thumbnail.png\"," + NL +
            "                \"Core_ContentUrl\": \"" + PRE_URL + "blue/" + "<platform>/1/<device>/<resolution>/content.zip\"" + NL +
            "            }," + NL +
            "            \"IsConsumable\": false" + NL +
            "        }" + NL +
            "    ]," + NL +
            "    \"MappedValue\": 6," + NL +
            "    \"MappedType\": \"Themes\"," + NL +
            "    \"PriceCategoryId\": 10," + NL +
            "    \"CommodityPriceId\": 6222," + NL +
            "    \"CommodityId\": -10000," + NL +
            "    \"CommodityKey\": \"" + SkinManager.DEFAULT_KEY.getKey() + "\"," + NL +
            "    \"CategoryKey\": \"Themes\"," + NL +
            "    \"CommodityCategoryId\": 4," + NL +
            "    \"CommodityCategoryName\": \"Themes\"," + NL +
            "    \"Name\": \"Default Theme\"," + NL +
            "    \"Quantity\": 1," + NL +
            "    \"SortOrder\": 0," + NL +
            "    \"DenominationCommodityId\": 1," + NL +
            "    \"DenominationCommodityName\": \"US Dollar\"," + NL +
            "    \"DenominationCommodityKey\": \"USD\"," + NL +
            "    \"Price\": 1.99," + NL +
            "    \"IAPSku\": \"dice.ultimate.goog.themes.default.skin.dummy\"," + NL +
            "    \"Sku\": \"dice.ultimate.goog.themes.default.skin.dummy\"," + NL +
            "    \"BannerType\": null," + NL +
            "    \"BannerText\": null," + NL +
            "    \"IsOnSale\": false," + NL +
            "    \"Subtitle\": null," + NL +
            "    \"ItemType\": 0," + NL +
            "    \"SubscriptionLengthDays\": null," + NL +
            "    \"Cap\": null," + NL +
            "    \"RechargeAmount\": null," + NL +
            "    \"RechargeTime\": null," + NL +
            "    \"Metadata\": {" + NL +
            "        \"Core_PreviewUrl\": \"" + PRE_URL + "default/" +  "<platform>/1/<device>/<resolution>/preview.png\"," + NL +
            "        \"Core_ThumbnailUrl\": \"" + PRE_URL + "default/" +  "<platform>/1/<device>/<resolution>/thumbnail.png\"," + NL +
            "        \"Core_ContentUrl\": \"" + PRE_URL + "default/" +  "<platform>/1/<device>/<resolution>/content.zip\"" + NL +
            "    }," + NL +
            "    \"IsConsumable\": false" + NL +
            "}";
    private static String header, subheader;
    /**
     * Cache lifetime in milliseconds, compared against the difference of two Date times in
     * getItems: 120000 ms is two minutes.
     */
    private static final long expiryAge = 120000L;
    /**
     * Set only after a successful product-list response; while null, getItems always issues a
     * request.
     */
    private static Date cacheDate;

    /**
     * Filled in place by getItems (clear then add) rather than replaced, so the reference returned
     * by getCommodities sees later loads.
     */
    private static List<StoreCommodity> commodityList = new ArrayList<>();

    /**
     * True as soon as one cached commodity is flagged on sale and its expiration time in epoch
     * milliseconds is still ahead of now; for example, an item that expired one second ago does
     * not count.
     */
    public static boolean isAnythingOnSale() {
        if (commodityList == null) {
            getItems(new StoreListener() {
                @Override
                public void onCommoditiesLoaded(List<StoreCommodity> response) {
                }
            });

            return false;
        }

        for (StoreCommodity c : commodityList) {
            if (c.isOnSale() && c.getExpirationTime() > System.currentTimeMillis()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as isAnythingOnSale, but the commodity also counts only if its price category
     * matches the id of a tab in the store_tab_categories setting.
     */
    public static boolean isAnythingOnSaleTabs() {
        if (commodityList == null) {
            getItems(new StoreListener() {
                @Override
                public void onCommoditiesLoaded(List<StoreCommodity> response) {
                }
            });

            return false;
        }

        ExpirationDateModel model = Settings.getMutableObject(R.string.store_tab_categories, ExpirationDateModel.class);

        for (final StoreCommodity c : commodityList) {
            // Built for each commodity so it captures that commodity's price category; FP.find
            // returning non-null means some tab id matched it.
            Predicate<StoreTabInfo> f = new Predicate<StoreTabInfo>() {
                @Override
                public boolean apply(StoreTabInfo info) {
                    return info.getId() == c.getPriceCategory();
                }
            };

            if (c.isOnSale() && c.getExpirationTime() > System.currentTimeMillis()
                    && FP.find(f, model.getTabs()) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty cache gives false. Under API version 2 the BonusRolls commodities are checked,
     * otherwise the Coins ones; each must be on sale and not yet expired. If the cache holds items
     * but none with that key, the loop never runs and the result is true.
     */
    public static boolean areAllCurrencySkusOnSale() {
        if(commodityList.isEmpty())
        {
            return false;
        }

        if (Config.API_VERSION == 2) {
            for (StoreCommodity c : getCommoditiesForKey(CommodityKey.BonusRolls)) {
                if (!c.isOnSale()) {
                    return false;
                }

                // Uses < against now, so an expiration time equal to the current millisecond still
                // counts as on sale.
                if (c.getExpirationTime() < System.currentTimeMillis()) {
                    return false;
                }
            }
        }
        else {
            for (StoreCommodity c : getCommoditiesForKey(CommodityKey.Coins)) {
                if (!c.isOnSale()) {
                    return false;
                }

                if (c.getExpirationTime() < System.currentTimeMillis()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Nullable
    public static StoreCommodity getCommodity(String sku) {
        if (commodityList != null) {
            for (StoreCommodity c : commodityList) {
                if (c.getSku() != null && c.getSku().equals(sku)) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Keeps the order of the cached list, not of the key array; a key repeated in the array adds
     * each matching commodity once per repeat.
     */
    public static List<StoreCommodity> getCommoditiesForKeys(CommodityKey[] commodityKeys) {
        List<StoreCommodity> result = new ArrayList<StoreCommodity>();

        for  (StoreCommodity c : commodityList) {
            for (CommodityKey key : commodityKeys) {
                if (c.getCommodityKey().equals(key)) {
                    result.add(c);
                }
            }
        }

        return result;
    }

    public static List<StoreCommodity> getCommoditiesForKey(CommodityKey commodityKey) {
        return getCommoditiesForKeys(new CommodityKey[] { commodityKey });
    }

    /**
     * With a fresh cache and a listener, answers synchronously: store settings first, only under
     * API version 2 when both header strings are set, then the cached list. With a null listener,
     * the request is issued even when the cache is fresh. Otherwise the listener is called later
     * from the response handler.
     */
    public static void getItems(@Nullable final StoreListener listener) {
        if (commodityList != null && cacheDate != null) {
            Date now = new Date();
            long age = now.getTime() - cacheDate.getTime();
            if (age < expiryAge) {
                if (listener != null) {
                    if (Config.API_VERSION == 2 && subheader != null && header != null) {
                        listener.onStoreSettings(header, subheader);
                    }
                    listener.onCommoditiesLoaded(commodityList);
                    return;
                }
            }
        }

        TypedAsyncHttpResponseHandler<ProductListGetResponse> handler = new TypedAsyncHttpResponseHandler<ProductListGetResponse>(
            new TypeToken<APIResponse<ProductListGetResponse>>() {
        }) {

            @Override
            public void onSuccess(APIResponse<ProductListGetResponse> response) {
                if (response != null && response.getData() != null
                        && response.getData().getPriceCategories() != null
                        && response.getData().getPriceCategories().entrySet() != null) {
                    // Clears before refilling so a reload never leaves stale items; the default
                    // skin goes in first, ahead of the server categories.
                    commodityList.clear();
                    if(Application.getInstance().getResources().getBoolean(R.bool.skins_enabled)) {
                        addDummyCommodities();
                    }
                    for (Map.Entry<Integer, List<StoreCommodity>> entry : response.getData()
                            .getPriceCategories().entrySet()) {
                        // The same objects are added and then mutated below, so the list holds the
                        // SKU and category already set.
                        commodityList.addAll(entry.getValue());
                        // The map key is the price-category id, written onto each commodity so
                        // isAnythingOnSaleTabs can match it to a tab.
                        final int pcid = entry.getKey();
                        for (StoreCommodity c : entry.getValue()) {
                            c.setSku(c.getIapSku());
                            c.setPriceCategory(pcid);
                        }
                    }

                    // Stamped only here, so an incomplete response neither extends nor resets the
                    // two-minute cache window.
                    cacheDate = new Date();

                    if(listener != null) {
                        listener.onCommoditiesLoaded(commodityList);
                    }

                    // Posted after the listener call on each successful load, whether or not a
                    // listener was given.
                    Application.getEventBus().post(new StoreOnSaleEvent());

                }
                else if(listener != null) {
                    // An incomplete response yields a new empty list for the listener; the cached
                    // list and cache time are left as they were.
                    listener.onCommoditiesLoaded(new ArrayList<StoreCommodity>());
                }
            }
        };

        ProductListGetRequest productRequest = new ProductListGetRequest();
        APIAsyncClient.run(productRequest, handler);
    }

    private static void addDummyCommodities(){
        StoreCommodity skinCommodity= JsonParser.getDeserializingInstance().fromJson(defaultSkin, StoreCommodity.class);
        commodityList.add(skinCommodity);
    }

    /**
     * Returns the live cached list, not a copy.
     */
    public static List<StoreCommodity> getCommodities() {
        return commodityList;
    }

    @Nullable
    public static StoreCommodity getGiftOnlyCommodity(StoreCommodity original) {
        List<StoreCommodity> possibles =
            new CommodityFetcher().withCommodityKeys(original.getCommodityKey()).get();

        commoditiesLoop: for (StoreCommodity possible : possibles) {
            List<StoreCommodity> credits = possible.getCredits();
            if (credits == null || credits.isEmpty()) {
                continue;
            }

            for (StoreCommodity credit : credits) {
                if (!credit.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                    // One non-gift credit rules out the whole commodity, so the outer loop moves
                    // straight on to the next one.
                    continue commoditiesLoop;
                }
            }

            return possible;
        }

        return null;
    }
}
