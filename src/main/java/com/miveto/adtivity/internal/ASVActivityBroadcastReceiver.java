/*
 * Turns each received broadcast into one of five abstract callbacks by exact, case-sensitive match
 * on its action string; any other action is ignored. A subclass supplies the callbacks.
 * AdController registers one of these with ASVActivity.HTML_AD_INTENT_FILTER, so which actions
 * actually arrive depends on that filter.
 */
package com.miveto.adtivity.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ASVActivityBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Each action maps to exactly one callback, and an action that matches none of the five
        // triggers nothing.
        if(action.equals("com.miveto.action.ad.show"))
        {
            onAdtivityAdShowing();
        }
        else if(action.equals("com.miveto.action.ad.dismiss"))
        {
            onAdtivityAdClosing();
        }
        else if(action.equals("com.miveto.action.video.start"))
        {
            onAdtivityVideoWillStart();
        }
        else if(action.equals("com.miveto.action.video.end"))
        {
            onAdtivityVideoWillEnd();
        }
        else if(action.equals("com.miveto.action.ad.clickthru"))
        {
            onAdtivityClickedThrough();
        }
    }

    public abstract void onAdtivityAdShowing();

    public abstract void onAdtivityAdClosing();

    public abstract void onAdtivityVideoWillStart();

    public abstract void onAdtivityVideoWillEnd();

    public abstract void onAdtivityClickedThrough();
}
