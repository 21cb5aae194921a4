/*
 * Customizes how the store shows commodities and which commodities it asks for. getDrawable picks
 * images for bundles, balls and courses and hands them straight to the listener, returning true
 * when it handled the commodity and otherwise deferring to the base parser. Images are chosen by
 * ordered checks, where the first match wins: credited keys for courses, and lowercased substrings
 * of names or SKUs for balls and currency. The two fetcher methods build CommodityFetcher filters
 * from the price category constants.
 */
package com.cydero.game;

import android.graphics.drawable.Drawable;

import com.cydero.minigolf.free.R;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Preferences;

public class MinigolfCommodityParser extends DefaultCommodityParser {
    /**
     * Price category numbers used as filters in the fetchers below.
     */
    public static int PRICE_CATEGORY_COINS = 3;
    public static int PRICE_CATEGORY_COURSE = 5;
    public static int PRICE_CATEGORY_ADVERTISEMENTS = 6;
    public static int PRICE_CATEGORY_SUBSCRIPTION = 7;
    public static int PRICE_CATEGORY_POWER_UPS = 8;
    public static int PRICE_CATEGORY_STORE = 9;
    public static int PRICE_CATEGORY_PROMO_SALES = 10;

    @Override
    public int getGridLayout(StoreCommodity storeCommodity) {
        // Grid layout, row layout and row variant are passed unchanged to the base parser.
        return super.getGridLayout(storeCommodity);
    }

    @Override
    public int getRowLayout(StoreCommodity storeCommodity) {
        return super.getRowLayout(storeCommodity);
    }

    @Override
    public int getRowVariant(StoreCommodity storeCommodity) {
        return super.getRowVariant(storeCommodity);
    }

    @Override
    public TitleSubtitle getQuantityText(StoreCommodity storeCommodity) {
        // Balls get a formatted count as the title and the name form for that quantity as the
        // subtitle; every other key uses the base text.
        if (storeCommodity.getCommodityKey() == CommodityKey.Balls) {
            return new TitleSubtitle(StringUtils.formatNumber(storeCommodity.getQuantity()), CommodityKey.Balls.getName(storeCommodity.getQuantity()));
        }

        return super.getQuantityText(storeCommodity);
    }

    @Override
    public boolean getDrawable(StoreCommodity commodity, StoreCommodity.CommodityImageListener listener) {
        CommodityKey commodityKey = commodity.getCommodityKey();
        CommodityCategoryKey categoryKey = commodity.getCategoryKey();
        commodity.getPriceCategory();
        if (commodity.isBundle()) {
            listener.onDrawableLoaded(com.renvifen.core.Application.getContext().getResources().getDrawable(R.drawable.mg_balls_box));
            return true;
        }

        if (commodityKey.equals(CommodityKey.Balls)) {
            listener.onDrawableLoaded(getBallsDrawable(commodity));
            return true;
        } else if(categoryKey.equals(CommodityCategoryKey.Courses)) {
            listener.onDrawableLoaded(getCoursesDrawable(commodity));
            return true;
        }
        return super.getDrawable(commodity, listener);
    }

    /**
     * Tests the credited keys in a fixed order, and the first match wins, so a commodity crediting
     * several of them gets the earliest one's image. If none match, the balls box image is used.
     */
    private Drawable getCoursesDrawable(StoreCommodity commodity) {
        int ans;
        if (commodity.creditsCommodity(new CommodityKey("Key12"))) {
            ans = R.drawable.store_courses_awesome_autumn;
        } else if (commodity.creditsCommodity(new CommodityKey("Key13"))) {
            ans = R.drawable.store_courses_carnival_nights;
        } else if (commodity.creditsCommodity(new CommodityKey("Key14"))) {
            ans = R.drawable.store_courses_pirates_paradise;
        } else if (commodity.creditsCommodity(new CommodityKey("Key17"))) {
            ans = R.drawable.store_courses_spring_harvest;
        } else if (commodity.creditsCommodity(new CommodityKey("Key15"))) {
            ans = R.drawable.store_courses_tranquillitee;
        } else if (commodity.creditsCommodity(new CommodityKey("Key7"))) {
            ans = R.drawable.store_courses_wacky_winter;
        } else if (commodity.creditsCommodity(new CommodityKey("Key10"))) {
            ans = R.drawable.store_courses_water_world;
        } else if (commodity.creditsCommodity(new CommodityKey("Key18"))) {
            ans = R.drawable.store_courses_holiday_season;
        } else {
            ans = R.drawable.mg_balls_box;
        }
        return com.renvifen.core.Application.getContext().getResources().getDrawable(ans);
    }

    @Override
    protected Drawable getCurrencyDrawable(StoreCommodity commodity) {
        // A null SKU falls through to the base currency drawable.
        if (commodity.getIapSku()!=null ) {
            String skuId = commodity.getIapSku().toLowerCase();
            int ans;
            // Substrings are tested in order, so "bag_of_hats" matches "hat" before "bag" and gets
            // icon 01. An SKU with no listed word gets icon 00.
            if (skuId.contains("handful")) {
                ans = R.drawable.iap_v1_icon_00;
            } else if (skuId.contains("hat")) {
                ans = R.drawable.iap_v1_icon_01;
            } else if (skuId.contains("bucket")) {
                ans = R.drawable.iap_v1_icon_02;
            } else if (skuId.contains("bag")) {
                ans = R.drawable.iap_v1_icon_03;
            } else if (skuId.contains("cart")) {
                ans = R.drawable.iap_v1_icon_04;
            } else if (skuId.contains("windmill")) {
                ans = R.drawable.iap_v1_icon_05;
            } else {
                ans = R.drawable.iap_v1_icon_00;
            }
            return  com.renvifen.core.Application.getContext().getResources().getDrawable( ans);
        }
        return super.getCurrencyDrawable(commodity);
    }

    private Drawable getBallsDrawable(StoreCommodity commodity) {
        int ans;
        // The name is lowercased so matching ignores case, and "pack" is tested before the other
        // words. A name with no listed word gets the bucket image.
        String test = commodity.getName().toLowerCase();
        if (test.contains("pack")) {
            ans = R.drawable.mg_balls_pack;
        } else if (test.contains("sleeve")) {
            ans = R.drawable.mg_balls_sleve;
        } else if (test.contains("basket")) {
            ans = R.drawable.mg_balls_basket;
        } else if (test.contains("bucket")) {
            ans = R.drawable.mg_balls_bucket;
        } else {
            ans = R.drawable.mg_balls_bucket;
        }
        return com.renvifen.core.Application.getContext().getResources().getDrawable( ans);
    }

    @Override
    public CommodityFetcher getDefaultStoreFetcher() {
        if (Preferences.getInstance().isTestMode()) {
            // Test mode shows every displayable commodity, regardless of price category
            return (new CommodityFetcher())
                    .withDenominations(CommodityKey.Dollar)
                    .withCommodityKeys(CommodityKey.Coins, CommodityKey.Balls)
                    .withDisplayable();
        } else {
            // Outside test mode, only price categories 3 (coins) and 9 (store) are shown.
            return (new CommodityFetcher())
                    .withDenominations(CommodityKey.Dollar)
                    .withCommodityKeys(CommodityKey.Coins, CommodityKey.Balls)
                    .withPriceCategories(PRICE_CATEGORY_COINS, PRICE_CATEGORY_STORE)
                    .withDisplayable();
        }
    }

    @Override
    public CommodityFetcher getDefaultUnityFetcher() {
        // This fetcher filters only by price category, with no denomination, commodity key or
        // displayable filter, covering coins, courses, power-ups and subscriptions.
        return (new CommodityFetcher())
                .withPriceCategories(PRICE_CATEGORY_COINS, PRICE_CATEGORY_COURSE, PRICE_CATEGORY_POWER_UPS, PRICE_CATEGORY_SUBSCRIPTION);
    }
}
