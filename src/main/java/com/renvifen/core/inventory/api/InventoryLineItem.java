package com.renvifen.core.inventory.api;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.cydero.functional.Function;
import com.renvifen.core.api.JsonParser;

import java.io.Serializable;
import java.util.Date;

/**
 * One commodity the user holds, and how many. Also used to describe a change to the inventory
 * (a credit or a debit with its memo).
 */
public class InventoryLineItem implements Serializable {
    @Expose private int commodityId;
    @Expose private CommodityKey commodityKey;
    @Expose private CommodityCategoryKey categoryKey;
    @Expose private String commodityName;
    @Expose private int quantity;
    @Expose private String memo;
    /** Rechargeable items: the most that recharging fills up to, and when the next unit comes (null when full). */
    @Expose private int cap;
    @Expose private Date nextRecharge;
    /** Kept out of Java serialization; the app's Gson still reads it. */
    @Expose private transient JsonElement metadata;

    public static final Function<InventoryLineItem, CommodityKey> GET_COMMODITY_KEY_FUNCTION = new Function<InventoryLineItem, CommodityKey>() {
        @Override
        public CommodityKey evaluate(InventoryLineItem item) {
            return item.getCommodityKey();
        }
    };

    public static final Function<InventoryLineItem, Integer> GET_QUANTITY_FUNCTION = new Function<InventoryLineItem, Integer>() {
        @Override
        public Integer evaluate(InventoryLineItem item) {
            return item.getQuantity();
        }
    };

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCap() {
        return cap;
    }

    public Date getNextRecharge() {
        return nextRecharge;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public <T> T getMetadataAs(Class<T> clazz) {
        return JsonParser.getDeserializingInstance().fromJson(metadata, clazz);
    }
}
