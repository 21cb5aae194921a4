/*
 * Callbacks reporting a scratcher's award or an inventory error, and then the start, success or
 * failure of redeeming store items.
 */
package com.renvifen.core.modules.scratchers;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ScratcherDelegate {
    void onAwardDetermined(@Nullable StoreCommodity award);
    void onInventoryError();

    void onRedeemInitiated(@Nullable List<StoreCommodity> initiatedItems);
    void onRedeemSuccess(@Nullable List<StoreCommodity> creditedItems);
    void onRedeemFailure();
}
