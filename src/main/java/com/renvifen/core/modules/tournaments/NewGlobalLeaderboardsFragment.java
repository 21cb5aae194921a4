/*
 * Shows one tournament's global leaderboard with a title, an enter action and an invite button.
 * Once the view exists, listeners are attached first and then the tournament is chosen. It is
 * either the controller's current one or one fetched remotely by the id in the host activity's
 * intent, with a spinner showing during the fetch. The chosen tournament goes to the leaderboard
 * list, whose enter callback routes back through the controller.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

public class NewGlobalLeaderboardsFragment extends BaseFragment {
    private TextView tournamentTitleTextView;
    private ViewGroup leaderboardInviteMoreLayout;
    private View leaderboardInviteButton;

    private LeaderboardListView globalTournamentLeaderboardListView;

    private TournamentController controller = TournamentController.getInstance();
    /**
     * Read when the fragment is constructed, then replaced once the view is created and the intent
     * has been checked.
     */
    private TournamentDto tournament = controller.getCurrentTournament();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.new_tournaments_global_leaderboards_fragment, null);
        tournamentTitleTextView = (TextView)view.findViewById(R.id.tournamentTitleTextView);
        globalTournamentLeaderboardListView = (LeaderboardListView)view.findViewById(R.id.globalTournamentLeaderboardListView);
        leaderboardInviteMoreLayout = (ViewGroup)view.findViewById(R.id.leaderboardInviteMoreLayout);
        leaderboardInviteButton = view.findViewById(R.id.leaderboardInviteButton);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        handleIntentExtras();
    }

    void setListeners() {

        globalTournamentLeaderboardListView.setEnterTournamentListener(new TournamentController.EnterTournamentListener() {
            @Override
            public void onEnterCurrentTournament() {
                enterTournament();
            }
        });

        leaderboardInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteUsers();
            }
        });
    }

    /**
     * Does nothing when the fragment is not attached, since the tournament id comes from the host
     * activity's intent rather than from fragment arguments.
     */
    void handleIntentExtras() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        handleTournamentIdIntentExtra(intent);
    }

    void handleTournamentIdIntentExtra(Intent intent) {
        // Without a tournament.id extra the current tournament is re-read here. If there is none,
        // the title is cleared and the list is still typed as global but gets no tournament.
        if (!intent.hasExtra("tournament.id")) {
            tournament = controller.getCurrentTournament();
            if (tournament != null) {
                setupTournament();
            } else {
                setTournamentWithTitle("");
            }

        } else {
            // The fetch is asynchronous, so the spinner stays up until the listener fires.
            showSpinner();
            String tournamentId = intent.getStringExtra("tournament.id");
            controller.getRemoteTournamentById(tournamentId, new TournamentController.TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto t) {
                    hideSpinner();
                    if (t == null) {
                        // The activity is looked up again because the fragment may have been
                        // detached by the time the result arrives. A null result shows a short
                        // error toast and closes the whole activity.
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    } else {
                        tournament = t;
                        setupTournament();
                    }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Requires a non-null tournament. The list receives the tournament before
     * setTournamentWithTitle marks it as the global type.
     */
    void setupTournament() {
        String name = tournament.getName();
        tournamentTitleTextView.setText(name);
        globalTournamentLeaderboardListView.setTournament(tournament);
        setTournamentWithTitle(name);
    }

    private void setTournamentWithTitle(String name) {

        tournamentTitleTextView.setText(name);
        globalTournamentLeaderboardListView.setType(TournamentController.LeaderboardType.GLOBAL);

    }

    /**
     * Opens the invite screen by action name, tagging the intent with the leaderboard invite
     * context and a return.action extra of 1.
     */
    void inviteUsers() {
        Intents.Builder intentBuilder = new Intents.Builder("invite.VIEW").add("inviteContext", InviteContext.Leaderboards);
        intentBuilder.add("return.action", 1);
        startActivity(intentBuilder.toIntent());
    }

    /**
     * Logs the leaderboard enter event before handing off. The host activity must be a
     * BaseActivity or the cast throws.
     */
    void enterTournament() {
        Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
        FragmentActivity activity = getActivity();
        controller.enterTournament((BaseActivity)activity, Enums.StartContext.TournamentLeaderboards);
    }
}
