// Stand-in for the MobileAppTracker (MAT) SDK's install referrer receiver (no MAT server to tell).
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
