/*
 * Hosts a Miveto ad in a spinner activity and reports the result to InterstitialManager. The ad
 * manager is given this activity and a listener before init starts it with the JSON from Settings.
 * Opening the ad counts as a successful load. Failing to receive one reports a failed load and
 * asks for a failover. Events are logged with a fixed Miveto adapter type through a private
 * analytics helper.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.os.Bundle;
import android.view.Window;

import com.miveto.sdk.manager.ASVAdManager;
import com.miveto.sdk.utils.ASVAdListener;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;

/**
 * Shows a loading spinner while the Miveto manager fetches an ad configured by MIVETO_JSON.
 * Every callback except the fetch attempt finishes this activity.
 */
public class MivetoInterstitialActivity extends BaseActivity {
    final private static String TAG = AdInterstitialActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_loading_spinner);
        String ascv_json = Settings.getString("MIVETO_JSON", "");
        ASVAdManager asvAdManager = new ASVAdManager(getBaseContext(), this);
        asvAdManager.setAdListener(new ASVAdListener() {
            @Override
            public void attemptingToFetchAd(String s) {
                analytics(AdEvent.Stage.SHOW, "attempting_to_fetch");
            }

            @Override
            public void adOpened(boolean b) {
                analytics(AdEvent.Stage.SHOW, "ad_opened");
                // Success is reported when the ad opens, and the spinner activity is then
                // finished.
                InterstitialManager.getInstance().customEventDidLoadAd();
                MivetoInterstitialActivity.this.finish();
            }

            @Override
            public void failedToReceiveAd(String s) {
                GameContext.getInstance().log().d(TAG, "Ad not received: " + s);
                // The failed load is reported and the failover requested before the event is
                // logged and the activity finishes.
                InterstitialManager.getInstance().customEventDidFailToLoadAd();
                InterstitialManager.getInstance().showFailover();
                analytics(AdEvent.Stage.SHOW, "failure/failed_to_receive");
                MivetoInterstitialActivity.this.finish();
            }

            @Override
            public void userClosedAd(boolean b) {
                analytics(AdEvent.Stage.SHOW, "user_closed_ad");
                MivetoInterstitialActivity.this.finish();
            }

            @Override
            public void userClickedThrough(boolean b) {
                analytics(AdEvent.Stage.SHOW, "user_clicked_through");
                MivetoInterstitialActivity.this.finish();
            }
        });
        // init comes last, so the listener is already attached when the manager starts.
        asvAdManager.init(ascv_json);
    }

    /**
     * Works like BaseInterstitialAdapter.analytics but with the adapter type fixed to Miveto,
     * since this activity is not an adapter.
     */
    private void analytics(AdEvent.Stage stage, String msg) {
        RenviFenAnalyticsController.getInstance().log(
                new AdEvent(AdapterType.Miveto, stage, msg, TAG));
    }
}
