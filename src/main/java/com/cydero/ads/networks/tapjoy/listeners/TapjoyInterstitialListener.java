/*
 * Relays Tapjoy placement callbacks for an interstitial to the provider-level load and show
 * listeners. Each event it reports is posted through the stored activity's runOnUiThread, logged,
 * and then forwarded. Load outcomes go to the load listener given at construction. Shown and
 * dismissed events go to a show listener that is attached later through setShowListener and may be
 * absent. Each log entry goes through AdLog tagged as a provider-layer Tapjoy interstitial event.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

public class TapjoyInterstitialListener extends TapjoyEmptyListener
{
    /**
     * Activity whose runOnUiThread delivers every callback; setShowListener can replace it, so
     * later callbacks post through the activity that is showing the ad.
     */
    private Activity activity;
    private InterstitialProviderLoadListener loadListener;

    /**
     * Stays null until setShowListener is called, so show and dismiss events before that are only
     * logged.
     */
    @Nullable
    private InterstitialProviderShowListener showListener;

    public TapjoyInterstitialListener(@NonNull Activity activity, @NonNull InterstitialProviderLoadListener loadListener)
    {
        this.activity = activity;
        this.loadListener = loadListener;
    }

    public void setShowListener(Activity currentActivity, InterstitialProviderShowListener listener)
    {
        // The field only changes when a different activity is passed, and either way it ends up
        // equal to currentActivity.
        if(!activity.equals(currentActivity))
        {
            activity = currentActivity;
        }

        showListener = listener;
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement)
    {
        // A successful request with content available reports nothing here; readiness is signaled
        // later by onContentReady, so only the empty case becomes a NO_FILL load failure.
        if (!tjPlacement.isContentAvailable())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", "No Content"));
                    loadListener.onInterstitialLoadFailure(AdFailureReason.NO_FILL);
                }
            });
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, final TJError tjError)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", tjError.toString()));
                // TapjoyProvider translates the Tapjoy error into a failure reason, whereas the
                // offer wall listener reports every error as NO_FILL.
                loadListener.onInterstitialLoadFailure(TapjoyProvider.getFailureReason(tjError));
            }
        });
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log(EventType.AD_LOAD_SUCCEEDED);
                loadListener.onInterstitialReady();
            }
        });
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log(EventType.AD_DISPLAYED);
                // Display is logged even when no show listener is attached; only the forwarding is
                // skipped.
                if(null != showListener)
                {
                    showListener.onInterstitialShown();
                }
            }
        });
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log(EventType.AD_DISMISSED);
                if(null != showListener)
                {
                    showListener.onInterstitialDismissed();
                }
            }
        });
    }

    /**
     * Fixes layer, network and ad type, so callers pass only the event and optional key/value
     * extras such as ("Message", "No Content").
     */
    private void log(EventType eventType, Pair<String, Object>... extras)
    {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, eventType, extras);
    }
}
