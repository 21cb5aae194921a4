/*
 * Relays Tapjoy placement callbacks for an offer wall to the provider-level load and show
 * listeners, posting each reported event through the stored activity's runOnUiThread before
 * logging and forwarding it. Request outcomes and content readiness go to the final load listener
 * from the constructor. Shown and dismissed events go to an optional show listener attached via
 * setShowListener, and a dismissal is reported as the offer wall finishing. Log entries are tagged
 * as provider-layer Tapjoy offer wall events.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import org.jetbrains.annotations.NotNull;

public class TapjoyOfferWallListener extends TapjoyEmptyListener
{
    /**
     * Not final because setShowListener may swap in the activity currently showing the wall, and
     * every later callback is posted through it.
     */
    private Activity activity;
    private final OfferWallProviderLoadListener loadListener;

    /**
     * Null until setShowListener runs; until then shown and dismissed events are only logged.
     */
    @Nullable
    private OfferWallProviderShowListener showListener;

    public TapjoyOfferWallListener(@NotNull Activity activity, @NotNull OfferWallProviderLoadListener loadListener)
    {
        this.activity = activity;
        this.loadListener = loadListener;
    }

    public void setShowListener(Activity currentActivity, OfferWallProviderShowListener listener)
    {
        if(!activity.equals(currentActivity))
        {
            activity = currentActivity;
        }

        showListener = listener;
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement)
    {
        // Only the empty-content case is reported here, as NO_FILL; available content is announced
        // later through onContentReady.
        if (!tjPlacement.isContentAvailable())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", "No Content"));
                    loadListener.onFailure(AdFailureReason.NO_FILL);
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
                // Every request error reaches the load listener as NO_FILL, whatever the TJError
                // holds; the error text survives only in the log entry.
                loadListener.onFailure(AdFailureReason.NO_FILL);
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
                loadListener.onOfferWallReady();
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
                if (null != showListener)
                {
                    showListener.onOfferWallShown();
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
                if (null != showListener)
                {
                    // A Tapjoy dismissal is what the show listener receives as the offer wall
                    // finishing.
                    showListener.onOfferWallFinished();
                }
            }
        });

    }

    /**
     * Tags each entry with provider layer, Tapjoy and OFFERWALL, so callers pass only the event
     * and optional extras.
     */
    private void log(EventType eventType, Pair<String, Object>... extras)
    {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, eventType, extras);
    }
}
