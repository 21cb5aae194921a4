package com.renvifen.core.social.aid;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Shows the aid inbox full screen; the fragment does the work.
 */
public class AidInboxActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AidInboxFragment())
                    .commit();
        }
    }
}
