package com.renvifen.core.modules.scratchers;

import android.content.Intent;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

/**
 * Deep link //scratchers: shows the user's scratchers in place, even outside a new session.
 */
public class ScratchersLink extends LinkAction {

    @Override
    public boolean execute(BaseActivity activity) {
        ScratcherManager.getInstance().fetchAndShow(activity, activity.getPurchasingManager(), ScratcherManager.CONTEXT_DEEPLINK, true, null);
        return true;
    }

    @Override
    public Intent toIntent() {
        return null;
    }
}
