/*
 * Shows the new game menu screen with its own layout. When an action bar exists it gets a title
 * and the up button, and the new game menu item is hidden while on this screen.
 */
package com.renvifen.core.modules.newGameMenu;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class NewGameMenuActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_game_menu_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_start_a_new_game);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If the base class declines to show a menu, none is shown here either.
        if (!super.onCreateOptionsMenu(menu)){
            return false;
        }

        MenuItem item = menu.findItem(R.id.menu_new_game);
        if (item != null) {
            item.setVisible(false);
        }

        return true;
    }
}
