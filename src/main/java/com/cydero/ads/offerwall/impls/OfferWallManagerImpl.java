/*
 * Gates offer wall load and show requests and hands them to a mediator, and forwards each activity
 * lifecycle callback to that same mediator. init must run first, since it creates the
 * StandardMediator that every other method calls. Load and show each wrap the caller's optional
 * listener in a provider listener that forwards events and updates two flags, so overlapping loads
 * or shows are ignored. Calls made off the UI thread are logged and dropped.
 */
package com.cydero.ads.offerwall.impls;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.offerwall.mediator.StandardMediator;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;

public class OfferWallManagerImpl implements OfferWallManager
{
    private static final String TAG = OfferWallManagerImpl.class.getSimpleName();

    /**
     * Null until init is called, so a load, show or lifecycle call made before then throws
     * NullPointerException.
     */
    protected OfferWallMediator mediator;

    // flags to limit the number of load/show requests -
    // only allow one load request until the loaded ad is shown or the request fails
    // and only allow one show request if we aren't currently showing an ad
    private boolean isAdLoaded;
    private boolean isAdShowing;

    /**
     * Builds a fresh StandardMediator, replacing any previous one, and returns this so the call
     * can be chained.
     */
    public OfferWallManager init(Application application, AdManagerConfig adManagerConfig)
    {
        mediator = new StandardMediator();
        return this;
    }

    @Override
    public void loadOfferWall(Activity activity, @Nullable final OfferWallLoadListener listener)
    {
        // The check-then-set on the flags is unsynchronized and relies on calls arriving on the UI
        // thread; calls from other threads are logged with a CalledFromWrongThreadException and
        // dropped without notifying the listener.
        if (!Utils.isOnUiThread())
        {
            Log.e(TAG, "Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }

        // Set before calling the mediator and kept after ready, so repeat calls are skipped
        // silently until a load failure or a shown wall clears it; for example, load, load, ready,
        // load sends only the first request to the mediator.
        if(!isAdLoaded)
        {
            isAdLoaded = true;
            mediator.loadOfferWall(activity, new OfferWallProviderLoadListener()
            {
                @Override
                public void onOfferWallReady()
                {
                    if (null != listener)
                    {
                        listener.onOfferWallReady();
                    }
                }

                @Override
                public void onFailure(AdFailureReason reason)
                {
                    if (null != listener)
                    {
                        listener.onFailure(reason);
                    }
                    // Cleared after notifying the caller, so a load requested from inside
                    // listener.onFailure is still skipped.
                    isAdLoaded = false;
                }
            });
        }
    }

    @Override
    public void showOfferWall(Activity activity, @Nullable final OfferWallShowListener listener)
    {
        if (!Utils.isOnUiThread())
        {
            Log.e(TAG, "Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }

        // isAdLoaded is not consulted, so a show can be requested before any load; this flag only
        // blocks a second show until finish or failure.
        if(!isAdShowing)
        {
            isAdShowing = true;
            mediator.showOfferWall(activity, new OfferWallProviderShowListener()
            {
                @Override
                public void onOfferWallShown()
                {
                    if (null != listener)
                    {
                        listener.onOfferWallShown();
                    }
                    // Clearing the load flag once the wall is on screen lets the next load start
                    // while this one is still showing.
                    isAdLoaded = false;
                }

                @Override
                public void onOfferWallFinished()
                {
                    if (null != listener)
                    {
                        listener.onOfferWallFinished();
                    }
                    isAdShowing = false;
                }

                @Override
                public void onFailure(AdFailureReason reason)
                {
                    if (null != listener)
                    {
                        listener.onFailure(reason);
                    }
                    isAdShowing = false;
                    // A show failure resets both flags, so a new load and a new show are both
                    // accepted afterwards.
                    isAdLoaded = false;
                }
            });
        }
    }

    /**
     * Each lifecycle callback passes straight through to the mediator with no filtering.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        mediator.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        mediator.onActivityDestroyed(activity);
    }
}
