/*
 * Fills text templates for one store commodity by replacing the placeholders $Name, $Quantity,
 * $Price and $Subtitle with that commodity's values. The values are captured once in the
 * constructor, so later changes to the commodity are not reflected. Both process overloads apply
 * every stored pair with literal text replacement; the int overload loads the template from app
 * resources first.
 */
package com.renvifen.core.purchasing.api;

import com.renvifen.core.Application;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CommodityStringParser {
    private final static String TAG = CommodityStringParser.class.getCanonicalName();

    private Map<String, String> substitutions = new HashMap<String, String>();

    public CommodityStringParser(StoreCommodity commodity) {
        addValueForKey("$Name", commodity.getName());
        addValueForKey("$Quantity", "" + commodity.getQuantity());
        addValueForKey("$Price", commodity.getPriceText());
        addValueForKey("$Subtitle", commodity.getSubtitle());
    }

    private void addValueForKey(String key, String value) {
        // A null value is logged and skipped, so its placeholder is left verbatim in processed
        // text.
        if (value != null && key != null) {
            substitutions.put(key, value);
        } else {
            Timber.d("Dropped k-v-p %s : %s", key, value);
        }
    }

    public String process(String input) {
        String output = input;
        // Pairs are applied in HashMap order, so if one value contains another placeholder,
        // whether that placeholder also gets replaced is not fixed.
        for (Map.Entry<String, String> substitution : substitutions.entrySet()) {
            output = output.replace(substitution.getKey(), substitution.getValue());
        }
        return output;
    }

    public String process(int resourceId) {
        String input = Application.getContext().getString(resourceId);
        return process(input);
    }
}
