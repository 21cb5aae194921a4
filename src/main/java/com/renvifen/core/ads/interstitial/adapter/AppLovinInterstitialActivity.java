/*
 * Shows an AppLovin interstitial inside its own activity. On creation it fills AppLovin targeting
 * data from stored preferences, attaches load and display listeners, and shows the dialog at once.
 * Outcomes go to InterstitialManager rather than to an adapter object. A failed load reports the
 * failure and asks for a failover, a display reports a successful load, and hiding the ad finishes
 * the activity.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.location.Location;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinTargetingData;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

public class AppLovinInterstitialActivity extends BaseActivity {
    final private static String TAG = AdInterstitialActivity.class.getCanonicalName();

    private AppLovinSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = AppLovinSdk.getInstance(this);
        AppLovinTargetingData targetingData = sdk.getTargetingData();
        Preferences prefs = Preferences.getInstance(true);
        String email = prefs.getEmail();
        // The stored email goes to the targeting data only after passing through StringUtils.sha1.
        targetingData.setEmail(StringUtils.sha1(email));
        Location loc = prefs.getLocation();
        if(loc  != null ) targetingData.setLocation(loc);
        AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(sdk, this);
        interstitialAdDialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                RenviFenAnalyticsController.getInstance().log(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "ad_received", TAG));
            }

            @Override
            public void failedToReceiveAd(int i) {
                RenviFenAnalyticsController.getInstance().log(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "failure/failed_to_receive", TAG));
                // The failure is reported before the failover is requested, so the manager has
                // recorded the failed load before the failover starts.
                InterstitialManager.getInstance().customEventDidFailToLoadAd();
                InterstitialManager.getInstance().showFailover();
            }
        });
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                RenviFenAnalyticsController.getInstance().log(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "success/ad_displayed", TAG));
                // Success is reported only when the ad is actually displayed, not when it is
                // merely received.
                InterstitialManager.getInstance().customEventDidLoadAd();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Closing the ad also closes this hosting activity, which returns the user to the
                // screen underneath.
                finish();
            }
        });
        // show() is called only after both listeners are set, so they are in place before any load
        // or display callback can arrive.
        interstitialAdDialog.show();
    }

}
