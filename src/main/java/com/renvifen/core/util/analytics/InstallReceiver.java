/*
 * Handles an install broadcast by saving its referrer string to private preferences, then passing
 * the same intent to the Google Analytics campaign receiver and, on Froyo and newer, to the mobile
 * app tracker.
 */
package com.renvifen.core.util.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class InstallReceiver extends BroadcastReceiver {
  public static final String TAG = InstallReceiver.class.getCanonicalName();

  @Override
  public void onReceive(Context context, Intent intent) {
    String referrer = intent.getExtras().getString("referrer");
    // A missing referrer extra yields null, so no preference is written, but forwarding still
    // happens.
    if (referrer != null) {
      SharedPreferences installPrefs = context.getSharedPreferences("install_prefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor installPrefsEditor = installPrefs.edit();
      installPrefsEditor.putString("referrer", referrer);
      // apply writes asynchronously, so onReceive returns without waiting on disk.
      installPrefsEditor.apply();
    }

    // Each receiver instance is created per broadcast and handed the unchanged intent.
    CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
    campaignTrackingReceiver.onReceive(context, intent);

    /*
    The HasOffers tracker is only handed the referral on api level 8 and up
    */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      Tracker hasOffersTracker = new Tracker();
      hasOffersTracker.onReceive(context, intent);
    }
  }
}
