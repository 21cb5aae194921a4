/*
 * Plain data holder whose fields are set outside this class; only the amount and the commodity can
 * be read back, and the commodity may be null.
 */
package com.renvifen.jarcore.offers.datasource;

import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.api.StoreCommodity;

import org.jetbrains.annotations.Nullable;

public class V2OfferPostResponseDto {
    private Enums.Games game;
    private String redemptionCode;
    private int amount;
    /**
     * Nullable, so callers of getCommodity must handle a missing commodity.
     */
    @Nullable private StoreCommodity commodity;

    public int getAmount() {
        return amount;
    }

    @Nullable
    public StoreCommodity getCommodity() { return commodity; }
}
