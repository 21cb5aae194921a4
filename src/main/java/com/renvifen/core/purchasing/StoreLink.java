/*
 * Handles a store deep link whose Sku query parameter starts a purchase, and whose Context
 * parameter sets the in-app purchase context. For a SKU, the purchasing manager is created and
 * initialized on the calling thread, then the purchase is posted back to the UI thread after a
 * half-second pause on a background thread.
 */
package com.renvifen.core.purchasing;

import android.content.Intent;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Intents;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StoreLink extends LinkAction {
    private static final String TAG = StoreLink.class.getCanonicalName();

    public static final String PARAMETER_CONTEXT = "Context";
    public static final String PARAMETER_SKU = "Sku";

    /**
     * For the Amazon store, String.replace swaps every "goog" in the SKU for "amzn", so "a.goog.b"
     * becomes "a.amzn.b"; other stores keep the SKU unchanged.
     */
    public static final Function<String, String> CONVERT_STORE_FUNCTION = new Endomorphism<String>() {
        @Override
        @NotNull
        public String evaluate(@NotNull String sku) {
            if (Config.STORE == Enums.Store.AmazonMarketplace) {
               return sku.replace("goog", "amzn");
            } else {
                return sku;
            }
        }
    };

    @Override
    public Intent toIntent() {
        return new Intents.Builder("store.VIEW")
                .add("store.startContext", getContext())
                .toIntent();
    }

    /**
     * Returns true once a purchase is scheduled; false when the link has no Sku parameter.
     */
    @Override
    public boolean execute(final BaseActivity activity) {
        String sku = link.getUri().getQueryParameter(PARAMETER_SKU);
        final StoreCommodity commodity = new StoreCommodity(sku);

        if (sku != null) {
            final GenericPurchasingManager manager =
                    GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);

            manager.initialize(activity, activity, new DefaultPurchasingListener());
            manager.setContext(getContext());

            new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep is ignored and the purchase still goes ahead.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manager.purchase(commodity);
                        }
                    });
                }
            }.start();

            return true;
        }

        return false;
    }

    /**
     * Parses the Context parameter as an integer id, so a non-numeric value makes Integer.parseInt
     * throw; a missing parameter gives LINK.
     */
    private Enums.IapContext getContext() {
        String context = link.getUri().getQueryParameter(PARAMETER_CONTEXT);

        if (context != null) {
            return Enums.IapContext.fromValue(Integer.parseInt(context));
        } else {
            return Enums.IapContext.LINK;
        }
    }

    public static List<String> cleanSkus(List<String> skus) {
        return FP.map(CONVERT_STORE_FUNCTION, skus);
    }
}
