/*
 * Static predicates that decide whether a store commodity grants the buyer anything, combined into
 * CREDITS_SOMETHING_USEFUL.
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class PurchasingPredicates {

    private static final String TAG = PurchasingPredicates.class.getCanonicalName();

    // Predicates
    public static final Predicate<StoreCommodity> CREDITS_VALID_SUBSCRIPTION = new Predicate<StoreCommodity>() {
        @Override
        public boolean apply(StoreCommodity commodity) {
            // FP.find is given this same predicate, so a commodity also passes when one of the
            // commodities it credits passes, checked at every level of nesting.
            return (commodity.getItemType() == Enums.CommodityItemType.SUBSCRIPTION ||
                    commodity.getCredits() != null && FP.find(this, commodity.getCredits()) != null);
        }
    };
    public static final Predicate<StoreCommodity> CREDITS_NON_ZERO_COMMODITY = new Predicate<StoreCommodity>() {
        @Override
        public boolean apply(StoreCommodity commodity) {
            return (commodity.getQuantity() > 0 || commodity.getCredits() != null && FP.find(this, commodity.getCredits()) != null);
        }
    };
    /**
     * Passes if either of the predicates above passes.
     */
    public static final Predicate<StoreCommodity> CREDITS_SOMETHING_USEFUL = FP.disjunctionPredicate(CREDITS_VALID_SUBSCRIPTION, CREDITS_NON_ZERO_COMMODITY);

}
