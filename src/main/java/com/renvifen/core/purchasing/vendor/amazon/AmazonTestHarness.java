/*
 * Turns the store's commodity list into a map from SKU to Amazon item description and serializes
 * that map to JSON with Gson. writeAmazonTestData asks StoreHelper for the items and does this
 * work in the load callback.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import com.google.gson.Gson;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AmazonTestHarness {

    private final static String TAG = AmazonTestHarness.class.getCanonicalName();

    @NotNull
    private static HashMap<String, AmazonIapItemDto> getIapItemMapForStoreCommodities(@NotNull List<StoreCommodity> storeCommodities) {
        HashMap<String, AmazonIapItemDto> map = new HashMap<>();

        for (StoreCommodity storeCommodity : storeCommodities) {
            AmazonIapItemDto dto = new AmazonIapItemDto(
                    AmazonIapItemType.ENTITLED,
                    "" + storeCommodity.getPrice(),
                    storeCommodity.getName(),
                    storeCommodity.getSubtitle(),
                    "https://images.example/icon_q.jpg"
            );

            // Quantity 1 stays ENTITLED, while quantity 5 turns the item CONSUMABLE.
            if (storeCommodity.getQuantity() > 1) {
                dto.setItemType(AmazonIapItemType.CONSUMABLE);
            }

            // Keyed by SKU, so a later commodity with the same SKU replaces the earlier one.
            map.put(storeCommodity.getSku(), dto);
        }

        return map;
    }

    public static void writeAmazonTestData() {
        // The map and JSON are only built once StoreHelper reports the loaded commodities.
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                @NotNull HashMap<String, AmazonIapItemDto> amazonIapItemMap = getIapItemMapForStoreCommodities(commodities);
                Gson gson = new Gson();
                String json = gson.toJson(amazonIapItemMap);
                File jsonFile = new File("/mnt/sdcard/amazon.sdktester.json");
            }
        });
    }
}
