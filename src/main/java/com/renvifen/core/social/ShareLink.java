/*
 * Handles a dispatched link by reading its shareType query parameter. For the twitter type it
 * builds a Picture from the link's message, a promo drawable and a filename string, passes it to
 * ViralityManager.generalShare, and returns whether it acted.
 */
package com.renvifen.core.social;

import android.content.Intent;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.util.dispatch.LinkAction;

public class ShareLink extends LinkAction {
    private static final String TAG = ShareLink.class.getCanonicalName();

    public static final String PARAMETER_SHARE_TYPE = "shareType";
    public static final String PARAMETER_MESSAGE = "message";
    public static final String SHARE_TYPE_TWITTER = "twitter";

    @Override
    public boolean execute(BaseActivity checkedActivity) {
        String shareType = link.getUri().getQueryParameter(PARAMETER_SHARE_TYPE);
        boolean executed = false;
        // Any other or absent shareType returns false, so the caller sees the link as not handled.
        // The null check comes first because getQueryParameter yields null for a missing key.
        if (shareType != null && shareType.equals(SHARE_TYPE_TWITTER)) {
            String shareMessage = link.getUri().getQueryParameter(PARAMETER_MESSAGE);
            ViralityManager.generalShare(checkedActivity, new Picture(shareMessage, R.drawable.promo_facebook_photo_share, checkedActivity.getString(R.string.general_share_filename)));
            executed = true;
        }
        return executed;
    }

    @Override
    public Intent toIntent() {
        return null; // cant be made into an intent
    }
}
