// Stand-in for the WildTangent BrandBoost SDK: campaign and item events.
package com.wildtangent.brandboost;

public interface BrandBoostCallbacks {
    boolean onBrandBoostCampaignReady(String itemKey);

    void onBrandBoostItemReady(String itemKey);

    void onBrandBoostHoverTapped();

    void onBrandBoostClosed(ClosedReason reason);

    enum ClosedReason {
        USER_CLOSED
    }
}
