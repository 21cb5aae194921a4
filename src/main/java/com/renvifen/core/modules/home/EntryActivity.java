package com.renvifen.core.modules.home;

import android.app.Activity;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.DeepLink;

/**
 * Launcher: keeps an incoming link for the home screen to run after login, then opens the splash.
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            Application.setDeepLink(new DeepLink(getIntent().getData()));
        }
        startActivity(new Intents.Builder("splash.VIEW").toIntent());
        finish();
    }
}
