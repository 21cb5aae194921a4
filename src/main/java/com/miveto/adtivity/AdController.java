/*
 * Holds the state of one loaded ad, launches ASVActivity to show it, and relays that activity's
 * local broadcasts to an optional listener. The constructor registers an
 * ASVActivityBroadcastReceiver with LocalBroadcastManager using ASVActivity.HTML_AD_INTENT_FILTER,
 * so events can arrive as soon as the object exists. Each receiver callback forwards to the
 * listener only when one is set. The protected fields are read by displayAd, which does nothing
 * until _responseString is non-null and then packs them into intent extras.
 */
package com.miveto.adtivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.miveto.adtivity.internal.ASVActivity;
import com.miveto.adtivity.internal.ASVActivityBroadcastReceiver;

import java.util.Map;

public class AdController
{
    protected Context _context = null;
    private AdControllerListener _adControllerListener;
    protected ASVActivityBroadcastReceiver _asvActivityBroadcastReceiver;
    protected String _responseString;
    protected Map<String, String> _paramsMap;
    protected String _mraidJsFile;
    protected String _closeButtonFile;
    protected String _momentJsFile;
    protected String _activityId;
    protected long _savedJSDate;
    protected SharedPreferences _prefs;
    /**
     * Static, so one value is shared by every controller and goes into the puid extra of each
     * displayAd intent.
     */
    protected static String _puid;
    protected static final String MRAID_JS_PREFS = "mraidJS";
    protected static final String MRAID_SAVED_DATE_PREFS = "savedJSDate";

    public AdController(Context context)
    {
        _context = context;

        // The anonymous receiver reaches this controller's listener field at call time, so setting
        // or replacing the listener after construction still takes effect.
        _asvActivityBroadcastReceiver = new ASVActivityBroadcastReceiver()
        {
            @Override
            public void onAdtivityClickedThrough()
            {
                if(_adControllerListener != null)
                {
                    _adControllerListener.onAdClickedThrough(AdController.this);
                }
            }

            @Override
            public void onAdtivityAdShowing()
            {
                if(_adControllerListener != null)
                {
                    _adControllerListener.onAdShowing(AdController.this);
                }
            }

            @Override
            public void onAdtivityAdClosing()
            {
                if(_adControllerListener != null)
                {
                    _adControllerListener.onAdClosing(AdController.this);
                    // Removing the receiver after the close is forwarded stops this controller
                    // from relaying later broadcasts. It sits inside the listener check, so it
                    // runs only when a listener is set.
                    LocalBroadcastManager.getInstance(_context).unregisterReceiver(_asvActivityBroadcastReceiver);
                }
            }

            @Override
            public void onAdtivityVideoWillStart()
            {
                if(_adControllerListener != null)
                {
                    _adControllerListener.onVideoWillStart(AdController.this);
                }
            }

            @Override
            public void onAdtivityVideoWillEnd()
            {
                if(_adControllerListener != null)
                {
                    _adControllerListener.onVideoWillEnd(AdController.this);
                }
            }
        };
        LocalBroadcastManager.getInstance(_context).registerReceiver(_asvActivityBroadcastReceiver, ASVActivity.HTML_AD_INTENT_FILTER);
    }

    /**
     * A null listener is allowed; each callback then does nothing.
     */
    public void setAdControllerListener(AdControllerListener adControllerListener)
    {
        _adControllerListener = adControllerListener;
    }

    public void displayAd()
    {
        // A null response string means there is nothing to show, so the call returns without
        // starting the activity.
        if(_responseString != null)
        {
            Intent intent = new Intent();
            intent.putExtra("activityId", _activityId);
            intent.putExtra("responseString", _responseString);
            // Whenever _responseString is set, _paramsMap must be non-null here. A header key that
            // is absent from the map yields a null extra rather than an error.
            intent.putExtra("campaignId", _paramsMap.get("X-AS-CAM"));
            intent.putExtra("creativeId", _paramsMap.get("X-AS-AD"));
            intent.putExtra("sessionId", _paramsMap.get("X-AS-S"));
            intent.putExtra("puid", _puid);
            intent.putExtra("mraidJs", _mraidJsFile);
            intent.putExtra("momentJsFile", _momentJsFile);
            intent.putExtra("closeButton", _closeButtonFile);
            intent.setClass(_context, ASVActivity.class);
            // Starts the activity from whatever Context was passed to the constructor; the extras
            // above are ASVActivity's only input.
            _context.startActivity(intent);
        }
    }

    /**
     * AdManager.onLoadedAd calls this on each loaded controller before notifying its own listener,
     * so a subclass can load files here.
     */
    protected void loadJsFiles()
    {
        // No-op by default
    }

    /**
     * Each callback receives the controller whose ad raised the event, so one listener can serve
     * several controllers.
     */
    public interface AdControllerListener
    {
        public void onAdShowing(AdController ac);

        public void onAdClosing(AdController ac);

        public void onAdClickedThrough(AdController ac);

        public void onVideoWillStart(AdController ac);

        public void onVideoWillEnd(AdController ac);
    }
}
