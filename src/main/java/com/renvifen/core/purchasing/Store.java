/*
 * Starts a purchase of one store commodity and turns its result into callbacks on the caller's
 * listener. purchase wraps the listener and registers a local broadcast receiver for the inventory
 * change action that removes itself on its first event. It then picks a purchasing manager from
 * the commodity's denomination and Config.STORE, initializes that manager with the activity and
 * the wrapper, and starts the purchase. The outcome comes back either through the manager's
 * callbacks on the wrapper or through the inventory broadcast, whose action extra the receiver
 * maps to success, error or cancel.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonPurchasingManager;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Config;

public class Store {

    public static final int DENOMINATION_DOLLAR = 1;

    public static void purchase(Activity activity, StoreCommodity commodity, Enums.IapContext source, final GenericPurchasingListener listener) {

        // Wraps the caller's listener so that an unsupported-purchasing result shows a short toast
        // before it is passed on; every other callback goes straight through.
        GenericPurchasingListener genericListener = new GenericPurchasingListener() {
            @Override
            public void onPurchasingSupported(boolean isPurchasingSupported) {

                if (!isPurchasingSupported) {

                    boolean newLooper = false;

                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                        Looper.loop();
                        newLooper = true;
                    }

                    Toast.makeText(Application.getContext(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();

                    if (newLooper) {
                        Looper.myLooper().quit();
                    }
                }
                listener.onPurchasingSupported(isPurchasingSupported);
            }

            @Override
            public void onSuccess(java.util.List<StoreCommodity> purchasedCommodities) {
                listener.onSuccess(purchasedCommodities);
            }

            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onError(int responseCode, String reason) {
                listener.onError(responseCode, reason);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };

        // The receiver is registered before the purchase starts, so it is in place when the
        // outcome event arrives.
        LocalBroadcastManager mLocalBroadcastManager =  LocalBroadcastManager.getInstance(Application.getContext());
        IntentFilter itentFilter = new IntentFilter();
        itentFilter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Making sure this is our only event
                mLocalBroadcastManager.unregisterReceiver(this);

                // An event that lacks the action extra counts as an error.
                if (!intent.hasExtra ("com.renvifen.core.inventory.action")) {
                    genericListener.onError();
                    return;
                }

                String status = intent.getStringExtra("com.renvifen.core.inventory.action");

                // The action extra decides the outcome. On success the listener gets a one-element
                // list holding the commodity requested here, not data from the event. Any other
                // action value leads to no callback, because the receiver has already
                // unregistered.
                if (status.equals("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT")) {

                    genericListener.onSuccess(java.util.Collections.singletonList(commodity));

                } else if (status.equals("com.renvifen.core.inventory.INVENTORY_STORE_ERROR")) {

                    genericListener.onError();

                } else if (status.equals("com.renvifen.core.inventory.INVENTORY_STORE_CANCEL")) {

                    genericListener.onCancel();

                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, itentFilter);

        GenericPurchasingManager mPurchasing;
        // Items not priced in dollars (denomination id 1) go through CyderoPurchasingManager.
        // Dollar items use the platform store from Config.STORE: Amazon, otherwise Google.
        if(commodity.getDenominationCommodityId() != Store.DENOMINATION_DOLLAR) {

            mPurchasing = new CyderoPurchasingManager();

        } else {

            if (Config.STORE == Enums.Store.AmazonMarketplace) {
                mPurchasing = new AmazonPurchasingManager();
            } else {
                mPurchasing = new GooglePurchasingManager();
            }

        }
        // activity must also implement OnActivityResultObservable, or this cast throws
        // ClassCastException. The wrapped listener, not the caller's, is what the manager
        // receives.
        mPurchasing.initialize(activity, (com.cydero.services.util.OnActivityResultObservable) activity, genericListener);
        // The IAP source is handed to the manager before the purchase begins.
        mPurchasing.setContext(source);
        mPurchasing.purchase(commodity);

    }

}
