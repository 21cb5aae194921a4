/*
 * Turns a redirect or safari link into a view intent for the URL in its target parameter, or in
 * its url parameter when target is absent.
 */
package com.renvifen.core.util.dispatch;

import android.content.Intent;
import android.net.Uri;

import com.renvifen.core.modules.shared.BaseActivity;

public class RedirectLink extends LinkAction {

    private static final String PARAMETER_TARGET = "target";
    private static final String PARAMETER_IOS_TARGET = "url";

    private final static String TAG = RedirectLink.class.getCanonicalName();

    @Override
    public boolean execute(BaseActivity activity) {
        return false;
    }

    @Override
    public Intent toIntent() {
        String targetUrl = link.getUri().getQueryParameter(PARAMETER_TARGET);
        if (targetUrl == null) targetUrl = link.getUri().getQueryParameter(PARAMETER_IOS_TARGET);
        // With neither parameter present, no intent is produced.
        if (targetUrl == null) return null;
        // getQueryParameter has already decoded once and Uri.decode decodes again, so %253A in the
        // link becomes a colon.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(targetUrl)));
    }

}
