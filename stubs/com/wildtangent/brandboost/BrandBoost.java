// Stand-in for the WildTangent BrandBoost SDK: one blank campaign, ready after creation; launching closes it, no item.
package com.wildtangent.brandboost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BrandBoost {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BrandBoostCallbacks callbacks;
    private final String itemKey;
    private boolean campaignAvailable;

    public BrandBoost(Activity activity, GameSpecification game, String userId, boolean autoHover, BrandBoostCallbacks callbacks) {
        this.callbacks = callbacks;
        this.itemKey = "blank-" + game.gameName;
        handler.post(() -> {
            campaignAvailable = true;
            callbacks.onBrandBoostCampaignReady(itemKey);
        });
    }

    public boolean isCampaignAvailable() {
        return campaignAvailable;
    }

    public String retrieveItemKey() {
        return campaignAvailable ? itemKey : null;
    }

    public void launch() {
        handler.post(() -> callbacks.onBrandBoostClosed(BrandBoostCallbacks.ClosedReason.USER_CLOSED));
    }

    public void itemGranted(String itemKey) {
    }
}
