/*
 * Inflates new_game_menu_search_user_activity as its content once BaseActivity's own onCreate has
 * run. It adds no other behaviour.
 */
package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class SearchUserActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_game_menu_search_user_activity);
    }
}
