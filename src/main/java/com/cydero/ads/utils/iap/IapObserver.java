/*
 * Fans purchase results out to registered listeners: a caller posts the receipt, SKU, result code
 * and error message through the shared instance, and each listener in the set receives it
 * synchronously on the posting thread. The instance is created on the first getInstance call.
 */
package com.cydero.ads.utils.iap;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

/**
 * In app purchases observer
 */
public class IapObserver {
    private static IapObserver instance;

    public static IapObserver getInstance() {
        if (instance == null) {
            instance = new IapObserver();
        }
        return instance;
    }

    /**
     * A copy-on-write set ignores a listener added twice and lets listeners add or remove
     * themselves during a notification, because iteration walks a snapshot.
     */
    CopyOnWriteArraySet<IapEventListener> iapEventListeners = new CopyOnWriteArraySet<IapEventListener>();


    public void addIapEventListener(@NotNull IapEventListener iapEventListener) {
        iapEventListeners.add(iapEventListener);
    }

    public void removeIapEventListener(@NotNull IapEventListener iapEventListener) {
        iapEventListeners.remove(iapEventListener);
    }

    private void notifyIapEventListeners(String originatingReceipt, String sku, int resultCode, String errorMessage) {
        for (IapEventListener iapEventListener : iapEventListeners) {
            iapEventListener.reportIapEvent(originatingReceipt, sku, resultCode, errorMessage);
        }
    }

    public void postIapEvent(String originatingReceipt, String sku, int resultCode, String errorMessage) {
        notifyIapEventListeners(originatingReceipt, sku, resultCode, errorMessage);
    }

}
