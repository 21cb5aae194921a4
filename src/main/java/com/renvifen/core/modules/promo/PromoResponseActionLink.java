/*
 * Opens a promo link, preferring an in-app deep link and otherwise handing the URL to the system.
 * run first fires an optional tracking request in the background. It then tries DeepLink dispatch
 * on a BaseActivity and falls back to an ACTION_VIEW intent.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;

import timber.log.Timber;

public class PromoResponseActionLink extends PromoResponseAction {
    private boolean appendDeviceInformation;
    private String androidTargetUrl;
    private String androidTrackingUrl;

    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) throws ExceptionPromo {
        this.appendDeviceInformation = promoResponseDto.actionParams.appendDeviceInformation;
        this.androidTargetUrl = promoResponseDto.actionParams.androidTargetUrl;
        this.androidTrackingUrl = promoResponseDto.actionParams.androidTrackingUrl;

        // A response without a target URL fails build, so run can rely on it being set.
        if (androidTargetUrl == null) {
            throw new ExceptionPromo("Need AndroidTargetUrl");
        }
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {
        Preferences prefs = Preferences.getInstance(20000L);

        if (androidTrackingUrl != null) {
            // A tracking URL that already has a query keeps it and gains user_id, mac_address,
            // android_id and imei parameters, in that order, when appendDeviceInformation is set.
            Uri.Builder createdUrl = Uri.parse(androidTrackingUrl).buildUpon();
            if (appendDeviceInformation) {
                createdUrl.appendQueryParameter("user_id", "" + prefs.getUserId())
                        .appendQueryParameter("mac_address", prefs.getMac(true))
                        .appendQueryParameter("android_id", prefs.getAndroidId())
                        .appendQueryParameter("imei", prefs.getImei());
            }

            // The request runs in the background: its response is only logged, no error listener
            // is given, and run does not wait, so tracking never changes the result.
            APIAsyncClient.getHttpClient().enqueue(
                    new StringRequest(Request.Method.GET, createdUrl.build().toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    PromoController.log(response);
                                }
                            }, null));
        }

        if (androidTargetUrl == null) {
            throw new ExceptionPromo("No AndroidTargetUrl.");
        }

        // Check to see if this is a supported link in the app first
        DeepLink deepLink = new DeepLink(androidTargetUrl);

        // A supported link on a screen that is not a BaseActivity skips this branch and falls
        // through to the system intent below.
        if (deepLink.isSupported()) {
            LinkAction action = deepLink.getAction();
            if (activity instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) activity;

                // A supported link with no action returns false without trying the system intent.
                if (action == null) {
                    return false;
                }
                if (action.execute(ba)) {
                    return true;
                } else {
                    // When execute reports false, the action's own intent is tried before giving
                    // up.
                    Intent intent = action.toIntent();
                    if (intent != null) {
                        activity.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        // Reached for unsupported links or non-BaseActivity callers; when no app handles the link,
        // the error is logged and false is returned instead of crashing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidTargetUrl)));
            return true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Nothing can handle link: %s", androidTargetUrl);
            return false;
        }
    }

    /**
     * Adds the three configured values; the tracking URL may be null.
     */
    @Override
    public void setAnalyticsParameters(Params params) {
        params.put("Action_AndroidTargetUrl", androidTargetUrl);
        params.put("Action_AndroidTrackingUrl", androidTrackingUrl);
        params.put("Action_AppendDeviceInformation", appendDeviceInformation);
    }
}
