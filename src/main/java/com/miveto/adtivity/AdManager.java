/*
 * Requests an ad for an activity id and reports the outcome through AdManagerListener. The
 * constructor creates an ASVWebView and, once per process through static fields, captures its user
 * agent and the device ANDROID_ID and hands both to FileUtils. loadAd builds a request URL with
 * UrlBuilder from those values and _info. It then starts an AdDownloadManager, whose onLoadedAd or
 * onLoadedAdFailed callbacks are forwarded to the listener. setInfo must come before loadAd,
 * because the map is given to UrlBuilder when loadAd runs.
 */
package com.miveto.adtivity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.miveto.adtivity.internal.ASVWebView;
import com.miveto.adtivity.internal.AdDownloadManager;
import com.miveto.adtivity.internal.FileUtils;
import com.miveto.adtivity.internal.UrlBuilder;

import java.util.HashMap;

public class AdManager implements AdDownloadManager.OnDownloadAdListener
{
    private HashMap<String, Object> _info;
    private ASVWebView _webView;
    private Context _context = null;

    private static final int VERSION_CODE_FROYO = 8;
    private static final int VERSION_CODE_GINGERBREAD = 10;
    private AdDownloadManager _adDownloadManager;
    private String _requestUrl;
    private String _activityId;
    private UrlBuilder _urlBuilder;

    private AdManagerListener _adtivityAdListener;

    /**
     * Static, so the first AdManager fills these and later instances reuse them without querying
     * again.
     */
    private static String _androidId;
    private static String _userAgent;

    public AdManager(Context context)
    {
        _context = context;

        _webView = new ASVWebView(_context);
        if(_userAgent == null)
        {
            _userAgent = _webView.getSettings().getUserAgentString();
            FileUtils.setUserAgent(_userAgent);
        }

        if(_androidId == null)
        {
            _androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
            FileUtils.setAndroidId(_androidId);
        }

        _info = new HashMap<String, Object>();
    }

    public void setAdManagerListener(AdManagerListener adtivityAdListener)
    {
        _adtivityAdListener = adtivityAdListener;
    }

    public void loadAd(String activityId)
    {
        // Check SDK version
        if(android.os.Build.VERSION.SDK_INT < VERSION_CODE_GINGERBREAD)
        {
            return;
        }

        // Overwritten on each call. If a second load starts before the first finishes, both
        // results are reported under the newer id.
        _activityId = activityId;
        _urlBuilder = new UrlBuilder(_context, _activityId, _userAgent, _info, _androidId);
        _requestUrl = _urlBuilder.buildUrlString();
        _adDownloadManager = new AdDownloadManager(this, _webView, _activityId, _urlBuilder.getPuid(), _context);
        _adDownloadManager.setOnDownloadAdListener(this);
        _adDownloadManager.getAd(_requestUrl);
    }

    public void setInfo(HashMap<String, Object> info)
    {
        _info = info;
    }

    @Override
    public void onLoadedAd(AdController ac)
    {
        // Runs before the listener is told, so work a subclass does in loadJsFiles is finished
        // before the app receives the controller.
        ac.loadJsFiles();

        if(_adtivityAdListener != null)
        {
            _adtivityAdListener.onAdLoaded(_activityId, ac);
        }
    }

    @Override
    public void onLoadedAdFailed(String errorCode)
    {
        if(_adtivityAdListener != null)
        {
            _adtivityAdListener.onAdLoadFailed(_activityId, errorCode);
        }
    }

    public interface AdManagerListener
    {
        public void onAdLoaded(String activityId, AdController adController);
        public void onAdLoadFailed(String activityId, String errorCode);
    }
}
