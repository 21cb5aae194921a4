/*
 * Phone screen that puts a new HelpFragment into the content view on first creation.
 */
package com.renvifen.core.modules.help;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of HelpFragment.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpFragment()).commit();
        }
    }
}
