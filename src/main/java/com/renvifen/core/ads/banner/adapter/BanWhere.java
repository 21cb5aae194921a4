/*
 * Shows HTML banners from a Where ad server inside a WebView. request builds the ad URL from a
 * base string, the configured publisher id and, when a stored location exists, its latitude and
 * longitude. It fetches that URL with AsyncHttpClient and, on a usable body, loads the HTML into
 * the WebView before reporting success. Links tapped in the banner open through a view intent
 * instead of navigating inside the WebView, and, as in the other adapters, attach adds the view
 * hidden while show and hide toggle its visibility.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.banner.BannerManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

import org.apache.http.HttpStatus;

public class BanWhere implements BaseBannerAdapter {
    private static final boolean DEBUG_MODE = false;
    private static final String testUrl = "http://ad.where.com/jin/spotlight/ads?format=html&placementtype=320x50&pubid=PUB_ID_PLACEHOLDER&v=2.4&zip=02114";
    /**
     * Base URL that already carries the fixed format, size and version parameters; request appends
     * pubid and optional coordinates to it.
     */
    private static final String urlSegment1 = "http://ad.where.com/jin/spotlight/ads?format=html&placementtype=320x50&v=2.4";
    private static final String TAG = BanWhere.class.getCanonicalName();
    private AdEvent.Listener requestListener;
    private WebView banner;
    private RelativeLayout parent;
    private Activity activity;

    public BanWhere(Activity activity, AdEvent.Listener requestListener) {
        this.activity = activity;
        this.requestListener = requestListener;
        banner = new WebView(activity);
        // JavaScript is enabled so scripts in the served HTML run inside the banner.
        banner.getSettings().setJavaScriptEnabled(true);
        banner.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GameContext.getInstance().log().d(TAG, "URL: " + url);
                BannerManager.analyticsLog("where", AdEvent.Stage.SHOW, "clicked");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(launchBrowser);
                return true;
            }
        });
        // A zero color is fully transparent, so areas the HTML does not paint show the layout
        // behind the banner.
        banner.setBackgroundColor(0);
        banner.setHorizontalScrollBarEnabled(false);
        banner.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(layoutParams);
        // Swallow move events so the banner cannot be scrolled
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Other actions, such as down and up, return false and reach the WebView, so taps
                // still trigger links while drags are consumed.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    @Override
    public void attach(RelativeLayout layout) {
        if (parent != null) {
            parent.removeView(banner);
        }
        layout.addView(banner);
        hide();
        parent = layout;
    }

    @Override
    public void show() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        banner.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        Application.getAnalytics().log(Analytics.ADS_WHERE_Banner_Requested);
        // A new client is created per request, and get returns at once; the result arrives later
        // through the handler below.
        AsyncHttpClient client = new AsyncHttpClient();
        String pubid = AdConfig.getCurrentConfiguration().getWPubId();
        Location location = Preferences.getInstance(true).getLocation();
        Uri baseUri = Uri.parse(urlSegment1);
        // Uri.Builder encodes each appended value; for example, a pubid of "abc" with a location
        // at 42.36, -71.06 yields the base URL followed by &pubid=abc&lat=42.36&lng=-71.06.
        Uri.Builder builder = baseUri.buildUpon()
                .appendQueryParameter("pubid", pubid);
        // With no stored location, the lat and lng parameters are left out and the request carries
        // only the publisher id.
        if (location != null) {
            builder.appendQueryParameter("lat", "" + location.getLatitude())
                   .appendQueryParameter("lng", "" + location.getLongitude());
        }
        String url = builder.toString();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Status checks come before the body check, so a 204 or 400 reports its own
                // analytics reason even when the body is empty; only other statuses reach the
                // empty-body test.
                if (statusCode == HttpStatus.SC_NO_CONTENT) {
                    GameContext.getInstance().log().d(TAG, "onSuccess statusCode==204 no relevant offer response=" + response);
                    BannerManager.analyticsLog("where", AdEvent.Stage.SHOW, "204 no relevant offer");
                    requestListener.onFailure();
                } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
                    GameContext.getInstance().log().d(TAG, "onSuccess statusCode==400 error/unsuccessful response=" + response);
                    BannerManager.analyticsLog("where", AdEvent.Stage.SHOW, "400 error/unsuccessful");
                    requestListener.onFailure();
                } else if (response == null || response.length() == 0) {
                    BannerManager.analyticsLog("where", AdEvent.Stage.SHOW, "no response");
                    GameContext.getInstance().log().d(TAG, "onSuccess response==null");
                    requestListener.onFailure();
                } else {
                    // Only a non-empty body with a status other than 204 or 400 gets here; success
                    // is reported right after loadDataWithBaseURL is called, before the WebView
                    // has finished rendering the page.
                    banner.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");
                    banner.requestFocus();
                    requestListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                GameContext.getInstance().log().d(TAG, "failedToReceiveAd");
                requestListener.onFailure();
            }
        });
    }
}
