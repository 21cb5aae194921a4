/*
 * Shows past opponents the user can start a new game with, loaded from the server; tapping one
 * starts a game and long-pressing one offers to remove it. onCreateView finds the list and
 * empty-state views, then onViewCreated wires the adapter and listeners. It next fills
 * currentGames from locally stored games through prefetchLocal and only then sends the candidate
 * request, so each candidate gets its entry from that map when the response arrives. Game creation
 * reports back to this fragment through onGameCreated or onGameNotCreated. Removal takes the
 * contact off the list before the server call and appends it again if the call fails.
 */
package com.renvifen.core.modules.invite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.invite.api.v3.GetBuddiesRequest;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.RematchCandidate;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.api.v3.RemoveBuddyDeleteRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RematchFragment extends BaseFragment implements CreateGameDataSource.GameCreateListener {

    private static final String TAG = RematchFragment.class.getCanonicalName();
    private ListView rematchList;
    private ProgressBar rematchEmptyProgress;
    private RelativeLayout rematchEmpty;
    private TextView rematchEmptyText;
    private ContactAdapter adapter;
    private ArrayList<Contact> rematchCandidates = new ArrayList<>();
    /**
     * Keyed by opponent user id; each inner map goes from game id to whether it is really the
     * user's turn, as filled by prefetchLocal. A candidate with no entry is given null.
     */
    private Map<Long, Map<String, Boolean>> currentGames = new HashMap<>();

    /**
     * The TypeToken carries the full generic type so the response body is parsed into a list of
     * RematchCandidate rather than raw maps.
     */
    private TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>> candidateResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>>(
            new TypeToken<APIResponse<ArrayList<RematchCandidate>>>() {
            }) {
        @Override
        public void onSuccess(int statusCode, APIResponse<ArrayList<RematchCandidate>> response) {
            // With no data the list is left as it was and the progress bar stays visible, because
            // the switch to the empty text below is skipped.
            if (response.getData() == null) return;

            // Clearing first keeps a repeated response from adding each candidate twice.
            rematchCandidates.clear();
            for (RematchCandidate candidate : response.getData()) {
                rematchCandidates.add(candidate);
                candidate.setCurrentGames(currentGames.get(candidate.getUserId()));
            }
            // If the fragment has lost its activity, returning here skips the sort and the adapter
            // refresh, so the list holds the new candidates without being redrawn.
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rematchEmptyProgress.setVisibility(View.GONE);
                        rematchEmptyText.setVisibility(View.VISIBLE);
                    }
                });
            } catch (FragmentException e) {
                return;
            }
            // The order comes from the candidates' own compareTo; the adapter is told afterwards
            // so it draws the sorted order.
            Collections.sort(rematchCandidates);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(APIResponse<ArrayList<RematchCandidate>> response) {
            // A failed request only swaps the spinner for the empty text; whatever the list
            // already held stays shown.
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rematchEmptyProgress.setVisibility(View.GONE);
                        rematchEmptyText.setVisibility(View.VISIBLE);
                    }
                });
            } catch (FragmentException ignored) {}
        }

        @Override
        public void onError(Throwable t) {
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rematchEmptyProgress.setVisibility(View.GONE);
                        rematchEmptyText.setVisibility(View.VISIBLE);
                    }
                });
            } catch (FragmentException ignored) {}
        }
    };

    private AdapterView.OnItemClickListener rematchCandidateListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {

            // The position indexes rematchCandidates directly because the adapter was built over
            // that same list; the cast holds because the list is filled only from RematchCandidate
            // responses.
            RematchCandidate candidate = (RematchCandidate) rematchCandidates.get(position);
            // The spinner stays up until onGameCreated or onGameNotCreated hides it.
            showSpinner();
            CreateGameDataSource.createGame(candidate.getUserId(), true, RematchFragment.this, Enums.StartContext.RematchList);
        }
    };

    private AdapterView.OnItemLongClickListener deleteCandidateListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            AlertDialog.Builder b = new AlertDialog.Builder(parent.getContext());
            // The dialog title is the confirm string formatted with the candidate's name.
            b.setTitle(getString(R.string.rematch_confirm_x, rematchCandidates.get(position).getName()));

            b.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // The contact is removed before the server answers; position was captured when
                    // the dialog was built, so the list must not change while the dialog is open.
                    final Contact removedContact = rematchCandidates.remove(position);
                    adapter.notifyDataSetChanged();

                    APIAsyncClient.run(new RemoveBuddyDeleteRequest(removedContact.getUserId()).toAPIRequest(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, @Nullable String error) {
                            Toast.makeText(Application.getContext(), R.string.rematch_remove_failed, Toast.LENGTH_SHORT).show();
                            // A failed removal appends the contact at the end rather than at its
                            // old position, so the order differs from the sorted one until the
                            // next load.
                            rematchCandidates.add(removedContact);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Toast.makeText(Application.getContext(), R.string.rematch_remove_failed, Toast.LENGTH_SHORT).show();
                            rematchCandidates.add(removedContact);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            Toast.makeText(Application.getContext(), R.string.rematch_removed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            b.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            b.show();
            // Returning true consumes the long press so the item click listener does not also
            // start a game.
            return true;
        }
    };

    @Override
    public void onNewIntent(Intent data) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list shows rematchEmpty, with its progress bar or text, whenever the adapter has no
        // rows.
        rematchList.setEmptyView(rematchEmpty);
        adapter = new ContactAdapter(rematchCandidates, ContactAdapter.Type.STATIC);
        rematchList.setAdapter(adapter);
        rematchList.setOnItemClickListener(rematchCandidateListener);
        rematchList.setOnItemLongClickListener(deleteCandidateListener);
        rematchEmptyProgress.setVisibility(View.VISIBLE);

        // prefetchLocal runs synchronously before the request is sent, so currentGames is complete
        // by the time onSuccess reads it.
        prefetchLocal();

        APIAsyncClient.run(new GetBuddiesRequest().toAPIRequest(), candidateResponseHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rematchView;
        // The layout is inflated without attaching it to container. The fragment manager adds the
        // returned view itself.
        if (Config.isLargeTablet())
            rematchView = inflater.inflate(R.layout.invite_rematch_fragment, container, false);
        else
            rematchView = inflater.inflate(R.layout.invite_rematch_fragment, container, false);

        // These fields are set here and read in onViewCreated, which the framework calls after
        // this method returns.
        rematchList = (ListView) rematchView.findViewById(R.id.rematchList);
        rematchEmpty = (RelativeLayout) rematchView.findViewById(R.id.rematchEmpty);
        rematchEmptyText = (TextView) rematchView.findViewById(R.id.rematchEmptyText);
        rematchEmptyProgress = (ProgressBar) rematchView.findViewById(R.id.rematchEmptyProgress);

        return rematchView;
    }

    /**
     * The storage model depends on Config.API_VERSION: version 2 reads DiceGameSummary, any other
     * version reads Game. Only non-local games with status 3 are counted. Two such games against
     * opponent 42, with ids "a" and "b" and only "a" on the user's turn, give {42: {"a": true,
     * "b": false}}.
     */
    private void prefetchLocal() {
        Preferences prefs = Preferences.getInstance();
        ArrayList<GenericGameSummary> gameList = new ArrayList<GenericGameSummary>();

        if (Config.API_VERSION == 2) {
            for (DiceGameSummary dice : Application.getStorage().getAll(DiceGameSummary.class))
                gameList.add(dice);
        } else {
            for (Game yam : Application.getStorage().getAll(Game.class))
                gameList.add(yam);
        }

        for (GenericGameSummary game : gameList) {
            if (!game.isLocal() && game.getStatus() == 3) {
                long myId = prefs.getUserId();
                long rematchId = game.getOpponentUserId(myId);
                Map<String, Boolean> currentGame;
                // Reusing an existing inner map lets several games against the same opponent
                // collect under one key instead of replacing each other.
                if (currentGames.containsKey(rematchId))
                    currentGame = currentGames.get(rematchId);
                else
                    currentGame = new HashMap<String, Boolean>();
                currentGame.put(game.getGameId(), game.isReallyYourTurn(myId));
                currentGames.put(rematchId, currentGame);
            }
        }
    }

    @Override
    public void onGameCreated(String gameId) {
        hideSpinner();
        startActivity(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent(), true);
        // On large tablets the activity stays open; on other devices it is finished so back does
        // not return to this list.
        if (!Config.isLargeTablet()) {
            try {
                getCheckedActivity().finish();
            } catch (FragmentException ignored) {
            }
        }
    }

    @Override
    public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
        hideSpinner();
    }

    /**
     * The return.action extra picks the destination: 100 goes home, 1 returns false so the caller
     * handles back itself, and any other value opens the new-game menu.
     */
    @Override
    public boolean onBackPressed() {
        String intent = "newGameMenu.VIEW";
        if (getActivity() != null) {
            Intent i = getActivity().getIntent();
            if (i != null && i.getIntExtra("return.action", 0) == 100) {
                intent = "home.VIEW";
            } else if (i != null && i.getIntExtra("return.action", 0) == 1) {
                return false;
            }
        }
        startActivity(new Intents.Builder(intent).toIntent());
        getActivity().finish();
        // The transition is applied after finish so the closing screen slides out.
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        return true;
    }

}
