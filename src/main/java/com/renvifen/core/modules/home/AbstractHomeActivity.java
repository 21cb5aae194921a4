package com.renvifen.core.modules.home;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.modules.game.OverlayableActivity;
import com.renvifen.core.modules.game.UnityOverlayView;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Base of the phone and tablet home screens: layout, action bar, login, pull to refresh, and the
 * deep link kept by EntryActivity.
 */
public abstract class AbstractHomeActivity extends OverlayableActivity {

    /**
     * Set by kill(); an instance that resumes while it is set finishes. A new instance clears it.
     */
    private static boolean killed = false;

    protected ActionBar actionBar;
    private PullToRefreshAttacher pullToRefreshAttacher;

    public static void kill() {
        killed = true;
    }

    abstract void setContentView();

    /**
     * Returns true when a login was started, so the launch intent is not handled now.
     */
    protected boolean handleLogin() {
        return false;
    }

    protected void setupActionBar() {
    }

    protected void doOnNewIntentIfNeeded() {
    }

    protected void homeSetupIfNeeded() {
    }

    protected void handleIntentIfNeeded() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        killed = false;
        pullToRefreshAttacher = PullToRefreshAttacher.get(this);
        setContentView();
        actionBar = getActionBar();
        setupActionBar();
        if (!handleLogin()) {
            doOnNewIntentIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (killed) {
            finish();
            return;
        }
        homeSetupIfNeeded();
        handleIntentIfNeeded();

        // A supported link runs in place or opens its screen, as promo links do.
        if (Preferences.haveCredentials()) {
            DeepLink deepLink = Application.getAndNullifyDeepLink();
            if (deepLink != null && deepLink.isSupported()) {
                LinkAction action = deepLink.getAction();
                if (action != null && !action.execute(this)) {
                    Intent intent = action.toIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return pullToRefreshAttacher;
    }

    // The phone home has no game view, so it shows no overlay.
    @Override
    public void setOverlay(UnityOverlayView overlay) {
    }

    @Override
    public void showOverlay() {
    }

    @Override
    public void hideOverlay() {
    }
}
