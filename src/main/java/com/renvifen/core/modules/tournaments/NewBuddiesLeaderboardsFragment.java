/*
 * Shows the buddies leaderboard for one tournament, with buttons to invite buddies and to enter
 * the tournament. The tournament comes from the "tournament.id" intent extra, fetched remotely, or
 * else from the controller's current tournament. setListeners runs before the tournament is
 * resolved because LeaderboardListView.setType hands the invite and loaded listeners to the buddy
 * adapter when it creates it. Invites go through TournamentController. The "invite all" button is
 * shown only while some listed friend is not yet invited.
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
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class NewBuddiesLeaderboardsFragment extends BaseFragment {
    private TournamentController controller;
    private View leaderboardInviteButton;
    private View leaderboardInviteAllButton;

    private LeaderboardListView buddiesTournamentLeaderboardListView;
    private TextView tournamentTitleTextView;
    private ViewGroup leaderboardInviteMoreLayout;
    private TournamentDto tournament;

    public NewBuddiesLeaderboardsFragment() {
        controller = TournamentController.getInstance();
        // This is only an initial value. handleTournamentIdIntentExtra sets it again once the view
        // exists.
        tournament = controller.getCurrentTournament();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_tournaments_buddies_leaderboards_fragment, null);
        tournamentTitleTextView = (TextView) view.findViewById(R.id.tournamentTitleTextView);
        buddiesTournamentLeaderboardListView = (LeaderboardListView) view.findViewById(R.id.buddiesTournamentLeaderboardListView);
        leaderboardInviteMoreLayout = (ViewGroup) view.findViewById(R.id.leaderboardInviteMoreLayout);

        leaderboardInviteButton = view.findViewById(R.id.leaderboardInviteButton);
        leaderboardInviteAllButton = view.findViewById(R.id.leaderboardInviteAllButton);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        handleIntentExtras();
    }

    void setListeners() {
        buddiesTournamentLeaderboardListView.setEnterTournamentListener(new TournamentController.EnterTournamentListener() {
            @Override
            public void onEnterCurrentTournament() {
                enterTournament();
            }
        });

        buddiesTournamentLeaderboardListView.setInviteBuddyListener(new TournamentController.InviteBuddyListener() {
            @Override
            public void invite(long id) {
                // A single invite is wrapped in a one-element list, so both overloads reach
                // controller.invite the same way.
                ArrayList<Long> ids = new ArrayList<Long>(1);
                ids.add(id);
                invite(ids);
            }

            @Override
            public void invite(List<Long> ids) {
                controller.invite(tournament.getId(), ids, buddiesTournamentLeaderboardListView.getChildCount());
            }
        });

        buddiesTournamentLeaderboardListView.setEntriesLoadedListener(new NewLeaderboardsFragment.EntriesLoadedListener() {
            @Override
            public void onLoaded() {
                // Once the buddy entries arrive, the invite-all button is re-checked against the
                // fresh friend list.
                updateInviteAllButton();
            }
        });

        leaderboardInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteUsers();
            }
        });

        leaderboardInviteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteAllUsers();
            }
        });
    }

    /**
     * This can set the active tournament, depending on extras
     */
    void handleIntentExtras() {
        // The fragment may not be attached to an activity, and then there is no intent to read.
        Activity activity = getActivity();
        if (activity == null) return;
        final Intent intent = activity.getIntent();
        handleTournamentIdIntentExtra(intent);
    }

    void handleTournamentIdIntentExtra(Intent intent) {
        if (!intent.hasExtra("tournament.id")) {
            tournament = controller.getCurrentTournament();
            if (tournament != null) {
                setupTournament();
            } else {
                // With no tournament, the buddy list is still set up, but setTournament is never
                // called, so the adapter gets a null tournament.
                setBuddyTournamentWithTitle("");
            }
        } else {
            showSpinner();
            String tournamentId = intent.getStringExtra("tournament.id");
            // The result arrives later. The callback checks getActivity again because the fragment
            // may have been detached meanwhile.
            controller.getRemoteTournamentById(tournamentId, new TournamentController.TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto tournament) {
                    hideSpinner();
                    if (tournament == null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                            // A tournament that fails to load closes the screen after the toast.
                            activity.finish();
                        }
                    } else {
                        NewBuddiesLeaderboardsFragment.this.tournament = tournament;
                        setupTournament();
                    }
                }
            });
        }
    }

    void setupTournament() {
        String tournamentName = tournament.getName();
        tournamentTitleTextView.setText(tournamentName);
        // setTournament must come before the setType call inside setBuddyTournamentWithTitle,
        // because setType passes the stored tournament to the new adapter.
        buddiesTournamentLeaderboardListView.setTournament(tournament);
        setBuddyTournamentWithTitle(tournamentName);
    }

    private void setBuddyTournamentWithTitle(String title) {
        tournamentTitleTextView.setText(title);
        buddiesTournamentLeaderboardListView.setType(TournamentController.LeaderboardType.BUDDY);
        updateInviteAllButton();
    }

    private void updateInviteAllButton() {
        // The button stays hidden when there is no adapter yet, when the friend list is empty, or
        // when every friend is already invited.
        if (!listContainsInvitableUsers()) {
            leaderboardInviteAllButton.setVisibility(View.GONE);
        } else {
            leaderboardInviteAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intentionally blank.
    }

    void inviteUsers() {
        // This opens the separate invite screen, rather than inviting rows from this leaderboard.
        Intents.Builder builder = new Intents.Builder("invite.VIEW")
                .add("inviteContext", InviteContext.Leaderboards);
        builder.add("return.action", 1);
        startActivity(builder.toIntent());
    }

    private void inviteAllUsers() {
        BuddyLeaderboardAdapter adapter = (BuddyLeaderboardAdapter) buddiesTournamentLeaderboardListView.getAdapter();
        // After the controller call, the adapter is told to redraw its rows and the button
        // re-reads the invited flags, so both reflect whatever inviteAll changed on the entries.
        controller.inviteAll(tournament.getId(), adapter.getFriends(), buddiesTournamentLeaderboardListView.getChildCount());
        adapter.notifyDataSetChanged();
        updateInviteAllButton();
    }

    private boolean listContainsInvitableUsers() {
        BuddyLeaderboardAdapter adapter = (BuddyLeaderboardAdapter) buddiesTournamentLeaderboardListView.getAdapter();
        // Before setType runs there is no adapter, so nothing counts as invitable.
        if (adapter == null) return false;
        List<LeaderboardEntry> friends = adapter.getFriends();
        for (LeaderboardEntry leaderboardEntry : friends) {
            if (!leaderboardEntry.isInvited()) return true;
        }
        return false;
    }

    void enterTournament() {
        Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
        FragmentActivity activity = getActivity();
        // The cast requires the host activity to be a BaseActivity.
        controller.enterTournament((BaseActivity) activity, Enums.StartContext.TournamentLeaderboards);
    }
}
