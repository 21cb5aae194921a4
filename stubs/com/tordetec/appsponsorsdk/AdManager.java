// Stand-in for the AppSponsor SDK's AdManager: builds the ad request as a form POST to a configurable server.
package com.tordetec.appsponsorsdk;

import android.content.Context;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdManager {
    public static final String MNG_SDK_VERSION = "stand-in";

    /** Where ad requests go: a setting, on this machine by default. */
    public static String serverUrl = "http://127.0.0.1:8080/appsponsor/ad";

    private final Context context;
    private boolean testMode;
    private boolean interstitialView;
    private String keywords;
    private List<BasicNameValuePair> appInfoPairs = new LinkedList<>();
    private List<BasicNameValuePair> appendParameters = new LinkedList<>();
    private final Map<String, Integer> sessionDepth = new HashMap<>();

    public AdManager(Context context) {
        this.context = context;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setAppInfoPairs(LinkedList<BasicNameValuePair> pairs) {
        appInfoPairs = pairs;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setInterstitialView(boolean interstitialView) {
        this.interstitialView = interstitialView;
    }

    public void setAppendParameters(LinkedList<BasicNameValuePair> parameters) {
        appendParameters = parameters;
    }

    public void increaseSessionDepthCount(String zoneId) {
        Integer depth = sessionDepth.get(zoneId);
        sessionDepth.put(zoneId, depth == null ? 1 : depth + 1);
    }

    public HttpPost serverRequest(String zoneId) {
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("zid", zoneId));
        params.add(new BasicNameValuePair("test", testMode ? "1" : "0"));
        params.add(new BasicNameValuePair("interstitial", interstitialView ? "1" : "0"));
        Integer depth = sessionDepth.get(zoneId);
        params.add(new BasicNameValuePair("depth", String.valueOf(depth == null ? 0 : depth)));
        if (keywords != null) {
            params.add(new BasicNameValuePair("keywords", keywords));
        }
        params.addAll(appInfoPairs);
        params.addAll(appendParameters);
        HttpPost post = new HttpPost(serverUrl);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return post;
    }
}
