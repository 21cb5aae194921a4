/*
 * Activity whose screen is only the invite_rematch_activity layout, set when it is created.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class RematchActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle intent) {
        super.onCreate(intent);
        setContentView(R.layout.invite_rematch_activity);
    }
}
