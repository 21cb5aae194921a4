/*
 * The search box and the button both call search, which trims and checks the name, shows a spinner
 * and asks CreateGameDataSource for a game with this fragment as listener. On success it opens the
 * game and, except on large tablets, finishes its host activity. A DUPLICATE answer shows a dialog
 * whose OK sets allowDuplicate and searches again. USER_NOT_FOUND shows a toast, and any other
 * reason only hides the spinner.
 */
package com.renvifen.core.modules.newGameMenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

/**
 * Starts a game against a player found by username. A game already running against that player
 * is confirmed before a second one is made.
 */
public class SearchUserFragment extends BaseFragment implements CreateGameDataSource.GameCreateListener {

    private EditText username;
    /**
     * Reset only in onGameCreated, so after a confirmed duplicate, later searches also allow
     * duplicates until a game is created.
     */
    private boolean allowDuplicate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_game_menu_search_user_fragment, container, false);
        username = (EditText) view.findViewById(R.id.userSearchBox);
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from the keyboard action button; a hardware Enter sends down
                // and then up, so only the down starts a search and one press makes one request.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                // Consumes every editor action, including the ignored key-up, so the default
                // handling does not run.
                return true;
            }
        });
        view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    private void search() {
        // Trimmed before validation, so a name of only spaces is rejected with a toast and no
        // request is sent.
        String name = username.getText().toString().trim();
        if (!UserValidator.isValidUsername(name)) {
            SafeToast.show(R.string.invalid_username, Toast.LENGTH_SHORT);
            return;
        }
        showSpinner();
        CreateGameDataSource.createGame(name, allowDuplicate, this, Enums.StartContext.Username);
    }

    @Override
    public void onGameCreated(String gameId) {
        hideSpinner();
        // Cleared here so the next search again asks before making a duplicate game.
        allowDuplicate = false;
        startActivity(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent(), true);
        // Phones and small tablets finish the host activity; getActivity can be null if the
        // fragment is already detached when the answer arrives.
        if (!Config.isLargeTablet() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
        hideSpinner();
        if (reason == CreateGameDataSource.GameNotCreatedReason.DUPLICATE && getActivity() != null) {
            // The name is read from the box again, so an edit made meanwhile changes both the
            // message and what is retried.
            final String name = username.getText().toString().trim();
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.game_start_game_duplicate_x_name, name))
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before search so the retry passes true and the server allows the
                            // second game.
                            allowDuplicate = true;
                            search();
                        }
                    })
                    .setNegativeButton(R.string.general_maybe_later, null)
                    .show();
        } else if (reason == CreateGameDataSource.GameNotCreatedReason.USER_NOT_FOUND) {
            // Same toast as an invalid name; other reasons only hide the spinner, with no message.
            SafeToast.show(R.string.invalid_username, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }
}
