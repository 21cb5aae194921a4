/*
 * Reports purchasing outcomes to the user as short toasts, using fixed string resources for the
 * cancel, generic error and unsupported cases.
 */
package com.renvifen.core.purchasing;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.CommodityStringParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;

import java.util.List;

public class DefaultPurchasingListener extends GenericPurchasingListener {
    private static final String TAG = DefaultPurchasingListener.class.getCanonicalName();

    public DefaultPurchasingListener() {

    }

    @Override
    public void onPurchasingSupported(boolean supported) {
        // Nothing is shown when purchasing is supported.
        if (!supported) {
            SafeToast.show(R.string.purchasing_not_supported, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(List<StoreCommodity> purchasedCommodities) {
        boolean wasHandled = false;
        // Each commodity whose metadata carries a message gets its own toast. The message goes
        // first through the application's string processor, then through a CommodityStringParser
        // bound to that commodity. getCommodityMetaData() must be non-null for every element.
        for (StoreCommodity purchasedCommodity : purchasedCommodities) {
            String message = Application.getContext().getString(R.string.purchasing_success);
            String commodityMetaDataMessage = purchasedCommodity.getCommodityMetaData().getMessage();
            if (commodityMetaDataMessage != null) {
                message = Application.getInstance().getStringProcessor().process(commodityMetaDataMessage);
                message = new CommodityStringParser(purchasedCommodity).process(message);
                SafeToast.show(message, Toast.LENGTH_SHORT);
                wasHandled = true;
            }
        }
        // The generic success toast appears only when no commodity had a message, which includes
        // an empty list; two commodities with messages give two toasts and no generic one.
        if (!wasHandled) {
            SafeToast.show(R.string.purchasing_success, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onError() {
        Toast.makeText(Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int errorCode, String message) {
        // Shows the given message text as is and ignores errorCode.
        Toast.makeText(Application.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(Application.getContext(), R.string.purchasing_cancelled, Toast.LENGTH_SHORT).show();
    }
}
