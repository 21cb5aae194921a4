/*
 * Adapts a Google purchasing implementation to the shared purchasing manager. initialize stores
 * the listener and starts the implementation with a callback. That callback submits each
 * successful receipt, with its signature and store user id, to the manager, and maps failure codes
 * to cancel, unsupported or error notices. Purchase, credit confirmation, restore and teardown are
 * delegated to the implementation, and crediting also tells the listener which commodities were
 * granted.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.app.Activity;

import com.cydero.services.purchasing.GooglePurchasing;
import com.cydero.services.purchasing.IVendorPurchasing;
import com.cydero.services.purchasing.VendorPurchaseListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class GooglePurchasingManager extends GenericPurchasingManager {

    /**
     * Created in the constructor, so it exists even before initialize is called.
     */
    private IVendorPurchasing purchasingImplementation;

    /**
     * Null until initialize runs; while it is null, restorePurchases returns early and
     * onPurchaseCredited skips the notice.
     */
    @Nullable
    private GenericPurchasingListener listener;

    public GooglePurchasingManager() {
        purchasingImplementation = new GooglePurchasing();
    }

    @Override
    public void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, final GenericPurchasingListener listener) {
        this.listener = listener;

        purchasingImplementation.initialize(activity, onActivityResultObservable, new VendorPurchaseListener() {
            @Override
            public void onVendorPurchaseSuccess(@NotNull String receiptId, @Nullable String receiptSignature, @Nullable String storeUserId) {
                submitReceipt(Enums.Store.GoogleCheckout, receiptId, receiptSignature, storeUserId);
            }

            @Override
            public void onVendorPurchaseFailure(int resultCode, int subCode) {
                // Code 1 means cancel, and code 3 with sub code 3 means unsupported. Code 3 with
                // any other sub code falls into default and reports an error, so (3, 7) calls
                // onError, as does any code other than 1 or 3.
                switch (resultCode) {
                    case 1:
                        listener.onCancel();
                        break;
                    case 3:
                        // only sub code 3 means purchasing is unsupported; other sub codes are errors
                        if (subCode == 3) {
                            listener.onPurchasingSupported(false);
                            break;
                        }
                    default:
                        listener.onError();
                        break;
                }
            }
        });
    }

    @Override
    protected void onPurchase(String productId) {
        purchasingImplementation.purchase(productId);
    }

    @Override
    protected void onPurchaseCredited(String productId, List<StoreCommodity> commodities) {
        // The implementation hears of the credit before the listener is told of success.
        purchasingImplementation.onCredited(productId);

        if (listener != null) {
            listener.onSuccess(commodities);
        }
    }

    /**
     * Completes clean up of services.
     */
    @Override
    public void destroy() {
        purchasingImplementation.destroy();
    }

    @Override
    public void restorePurchases() {
        if (listener == null) {
            Timber.w("Bailing in restorePurchases without listener");
            return;
        }

        purchasingImplementation.restore();
    }
}
