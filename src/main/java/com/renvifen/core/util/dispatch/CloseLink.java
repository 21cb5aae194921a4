/*
 * Link action for the close host that does nothing: execute returns false and toIntent returns
 * null.
 */
package com.renvifen.core.util.dispatch;

import android.content.Intent;

import com.renvifen.core.modules.shared.BaseActivity;

public class CloseLink extends LinkAction {

    @Override
    public boolean execute(BaseActivity activity) {
        // Intentionally Blank
        return false;
    }

    @Override
    public Intent toIntent() {
        return null;
    }
}
