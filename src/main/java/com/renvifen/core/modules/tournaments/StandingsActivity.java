/*
 * Hosts the tournament standings screen: it sets the standings layout and adds the tournament menu
 * to the options menu. When the action_bar_enabled resource is true, it also gives the action bar
 * an upper-case title and an up arrow.
 */
package com.renvifen.core.modules.tournaments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class StandingsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_tournaments_standings_activity);

        // When the flag is false the action bar is left untouched and getActionBar is never
        // called.
        if (getResources().getBoolean(R.bool.action_bar_enabled)) {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(getResources().getString(R.string.action_bar_title_tournaments).toUpperCase());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tournament_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
