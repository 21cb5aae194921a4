/*
 * New game menu that hides the inherited localButton once super.onViewCreated has returned, so the
 * base view setup runs before the button is hidden.
 */
package com.cydero.game;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;

public class MiniGolfNewGameMenuFragment extends NewGameMenuFragment {

    private static final String TAG = MiniGolfNewGameMenuFragment.class.getCanonicalName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        localButton.setVisibility(View.GONE);
    }
}
