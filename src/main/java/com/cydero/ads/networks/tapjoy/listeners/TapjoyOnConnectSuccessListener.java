/*
 * Told, with a context, that the Tapjoy connection succeeded.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.content.Context;

public interface TapjoyOnConnectSuccessListener {
    void onTapjoyConnectSuccessful(Context context);
}
