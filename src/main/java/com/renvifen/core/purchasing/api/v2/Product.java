/*
 * Presents a v2 store product as a StoreCommodity: its title serves as both name and display text,
 * its id as the commodity id and the base SKU as the in-app SKU, while the price, category and
 * denomination ids are fixed at zero and the category and denomination names are fixed strings.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.purchasing.api.StoreCommodity;

public class Product extends StoreCommodity {
    private int id;
    private String title;
    private String subTitle;

    public Product(String sku) {
        super(sku);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int getPriceCategoryId() {
        return 0;
    }

    @Override
    public int getCommodityPriceId() {
        return 0;
    }

    @Override
    public int getCommodityId() {
        return id;
    }

    public int getCommodityCategoryId() {
        return 0;
    }

    public String getCommodityCategoryName() {
        return "Bonus Roll";
    }


    @Override
    public String getName() {
        return title;
    }

    @Override
    public int getDenominationCommodityId() {
        return 0;
    }

    public String getDenominationCommodityName() {
        return "U.S. Dollars";
    }

    @Override
    public String getIapSku() {
        return getSku();
    }


    @Override
    public String getSubtitle() {
        return subTitle;
    }
}
