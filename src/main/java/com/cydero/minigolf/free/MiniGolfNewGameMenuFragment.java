/*
 * Reuses the core new-game menu and, once the base view setup has run, removes the local game
 * button from the layout so it takes up no space.
 */
package com.cydero.minigolf.free;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;

public class MiniGolfNewGameMenuFragment extends NewGameMenuFragment {

    private static final String TAG = MiniGolfNewGameMenuFragment.class.getCanonicalName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // localButton is inherited, so the base setup must run first.
        super.onViewCreated(view, savedInstanceState);
        // hides the local game button
        localButton.setVisibility(View.GONE);
    }
}
