// Stand-in for the MoPub SDK's install tracker: reports the first app open once per install.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubConversionTracker {
    private static final String PREFS = "mopubSettings";

    public void reportAppOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = context.getPackageName() + " tracked";
        if (!prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, true).apply();
            Log.d("MoPub", "Conversion reported for " + context.getPackageName());
        }
    }
}
