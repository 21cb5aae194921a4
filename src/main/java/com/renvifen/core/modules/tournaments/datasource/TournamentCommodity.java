/*
 * Describes one prize or entry-fee item: an inventory commodity key, a quantity, an item type, a
 * subscription length in days and a hidden flag, where only quantity can change after
 * construction. Static function objects map lists of commodities to quantities, keys or key and
 * quantity pairs. AWARD_STRING_FOR_PRIZE_FUNCTION renders visible commodities as localised prize
 * text, which TournamentDto uses for its prize strings.
 */
package com.renvifen.core.modules.tournaments.datasource;

import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.CommodityKey;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

public class TournamentCommodity implements Cloneable {
    @Expose private CommodityKey key;
    @Expose private int quantity;
    @Expose private Enums.ItemType itemType;
    @Expose private double subscriptionLengthDays;
    @Expose private boolean isHidden;

    public TournamentCommodity(CommodityKey key, int quantity, Enums.ItemType itemType, double subscriptionLengthDays, boolean isHidden) {
        this.key = key;
        this.quantity = quantity;
        this.itemType = itemType;
        this.subscriptionLengthDays = subscriptionLengthDays;
        this.isHidden = isHidden;
    }

    public CommodityKey getKey() {
        return key;
    }

    public int getQuantity() {
        return quantity;
    }

    public Enums.ItemType getItemType() {
        return itemType;
    }

    public double getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public static final GetQuantityFunction GET_QUANTITY_FUNCTION = new GetQuantityFunction();

    public static class GetQuantityFunction implements Function<TournamentCommodity, Integer> {
        @Override
        @NotNull
        public Integer evaluate(@NotNull TournamentCommodity tournamentCommodity) {
            return tournamentCommodity.getQuantity();
        }
    }

    public static final GetCommodityKeyFunction GET_COMMODITY_KEY_FUNCTION = new GetCommodityKeyFunction();

    public static class GetCommodityKeyFunction implements Function<TournamentCommodity, CommodityKey> {
        @NotNull
        @Override
        public CommodityKey evaluate(@NotNull TournamentCommodity tournamentCommodity) {
            return tournamentCommodity.getKey();
        }
    }

    /**
     * Applies the key function and the quantity function to one commodity and returns both results
     * together as a Pair.
     */
    public static final Function<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION =
            FP.functionalSplit(GET_COMMODITY_KEY_FUNCTION, GET_QUANTITY_FUNCTION);

    /**
     * Yields the same pair as above, but its apply guard marks commodities without a key as
     * outside the function's domain, so callers that honour apply skip them.
     */
    public static final PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_DROP_NULLS_PAIR_FUNCTION =
            new PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>>() {
                @Override
                public Pair<CommodityKey, Integer> evaluate(TournamentCommodity entity) {
                    return GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION.evaluate(entity);
                }

                @Override
                public boolean apply(TournamentCommodity entity) {
                    return entity.getKey() != null;
                }
            };

    public static final PartialFunction<TournamentCommodity, String> AWARD_STRING_FOR_PRIZE_FUNCTION =
            new PartialFunction<TournamentCommodity, String>() {
                // Both templates are built once, when this static field is initialised along with
                // the class, and are reused for every later call.
                private final MessageFormat subscriptionTemplate = Application.getFormatForStringResource(R.string.tournament_prize_subscription_template);
                private final MessageFormat inventoryTemplate = Application.getFormatForStringResource(R.string.tournament_prize_inventory_template);


                @NotNull
                @Override
                public String evaluate(TournamentCommodity entity) {
                    // Subscriptions format the day count, a plural word and the key's name; e.g.
                    // 7.5 days passes 7.5 to the template but picks the plural form for 7, because
                    // the cast to int truncates.
                    if (entity.getItemType() == Enums.ItemType.SUBSCRIPTION) {
                        return subscriptionTemplate.format(new Object[]{entity.getSubscriptionLengthDays(),
                                Application.getContext().getResources().getQuantityString(R.plurals.day, (int) entity.getSubscriptionLengthDays()),
                                entity.getKey().getName()});
                    } else {
                        // Every other item type passes the quantity, and getName also receives the
                        // quantity so the name can agree with it in number.
                        return inventoryTemplate.format(new Object[]{entity.getQuantity(),
                                entity.getKey().getName(entity.getQuantity())});
                    }
                }

                @Override
                public boolean apply(TournamentCommodity entity) {
                    // Hidden commodities fall outside this function's domain, so a partial map
                    // over a prize list can leave them out.
                    return !entity.isHidden();
                }
            };

}
