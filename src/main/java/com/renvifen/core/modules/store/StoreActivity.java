/*
 * Activity that hosts the store, taking its layout from Config.STORE_LAYOUT and hiding the store
 * menu entry while it is shown.
 */
package com.renvifen.core.modules.store;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

public class StoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPromoFlowActivity(true);
        setContentView(Config.STORE_LAYOUT.getActivityLayout());

        // Passes the launching intent through onNewIntent, so the first launch and later intents
        // take the same path.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu)) {
            return false;
        }
        MenuItem menuItem = menu.findItem(R.id.menu_store);
        if (menuItem != null)
            menuItem.setVisible(false);
        return true;
    }
}
