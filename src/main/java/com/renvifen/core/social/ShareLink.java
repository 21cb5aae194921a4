package com.renvifen.core.social;

import android.content.Intent;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

/**
 * Link action for share links. It reads the share type from the link's query string and has no
 * intent form.
 */
public class ShareLink extends LinkAction {
    private static final String TAG = ShareLink.class.getCanonicalName();

    public static final String PARAMETER_SHARE_TYPE = "shareType";
    public static final String PARAMETER_MESSAGE = "message";
    public static final String SHARE_TYPE_TWITTER = "twitter";

    @Override
    public boolean execute(BaseActivity checkedActivity) {
        String shareType = link.getUri().getQueryParameter(PARAMETER_SHARE_TYPE);
        boolean executed = false;
        // A missing shareType parameter gives null, so only an exact, case-sensitive "twitter"
        // value enters this branch.
        if (shareType != null && shareType.equals(SHARE_TYPE_TWITTER)) {
            // the message is read but not shared anywhere
            String shareMessage = link.getUri().getQueryParameter(PARAMETER_MESSAGE);
        }
        return executed;
    }

    @Override
    public Intent toIntent() {
        return null; // cant be made into an intent
    }
}
