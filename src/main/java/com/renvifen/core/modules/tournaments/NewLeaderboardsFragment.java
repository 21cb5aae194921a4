/*
 * Shows a tournament's leaderboard as two tabs, global and buddies, each backed by its own
 * leaderboard list. Buttons let the user invite new people or invite every listed buddy. After the
 * view is created, listeners are attached, the tournament is resolved from the host intent or the
 * controller, and only then is the starting tab picked from a second intent extra. The buddies
 * list sends invite requests and load notifications back here. The invite-all button's visibility
 * is recomputed from that list's adapter after loading, tab switches, setup and invite-all.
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

public class NewLeaderboardsFragment extends BaseFragment {
    /**
     * Selects the opening tab: 0 means global and any other value means buddies. It is overwritten
     * by the leaderboards.leaderboard intent extra when present.
     */
    int firstLeaderboard = 0;
    private TextView tournamentTitleTextView;
    private ViewGroup tabsLayout;
    private ViewGroup globalTournamentTabLayout;
    private ViewGroup buddiesTournamentTabLayout;
    private ViewGroup leaderboardInviteMoreLayout;
    private View leaderboardInviteButton;
    private View leaderboardInviteAllButton;

    private LeaderboardListView globalTournamentLeaderboardListView;
    private LeaderboardListView buddiesTournamentLeaderboardListView;

    private TournamentController controller = TournamentController.getInstance();
    /**
     * Read at construction and replaced once the intent is handled. The listeners below read this
     * field when they fire, so they use whichever tournament is set at that moment.
     */
    private TournamentDto tournament = controller.getCurrentTournament();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.new_tournaments_leaderboards_fragment, null);
        tournamentTitleTextView = (TextView)view.findViewById(R.id.tournamentTitleTextView);
        tabsLayout = (ViewGroup)view.findViewById(R.id.tabsLayout);
        globalTournamentTabLayout = (ViewGroup)view.findViewById(R.id.globalTournamentTabLayout);
        buddiesTournamentTabLayout = (ViewGroup)view.findViewById(R.id.buddiesTournamentTabLayout);
        globalTournamentLeaderboardListView = (LeaderboardListView)view.findViewById(R.id.globalTournamentLeaderboardListView);
        globalTournamentLeaderboardListView.setBackgroundResource(R.color.tournament_global_listview_background);
        buddiesTournamentLeaderboardListView = (LeaderboardListView)view.findViewById(R.id.buddiesTournamentLeaderboardListView);
        buddiesTournamentLeaderboardListView.setBackgroundResource(R.color.tournament_buddies_listview_background);
        leaderboardInviteMoreLayout = (ViewGroup)view.findViewById(R.id.leaderboardInviteMoreLayout);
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
        globalTournamentTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewsForGlobalTournamentLeaderboard();
            }
        });

        buddiesTournamentTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewsForBuddiesTournamentLeaderboard();
            }
        });

        globalTournamentLeaderboardListView.setEnterTournamentListener(new TournamentController.EnterTournamentListener() {
            @Override
            public void onEnterCurrentTournament() {
                enterTournament();
            }
        });
        buddiesTournamentLeaderboardListView.setEnterTournamentListener(new TournamentController.EnterTournamentListener() {
            @Override
            public void onEnterCurrentTournament() {
                enterTournament();
            }
        });

        // The single-id form wraps the id in a one-element list and delegates. Both paths
        // therefore reach controller.invite with the current tournament id and the buddies list's
        // current child count. A tournament must already be set, or getId is called on null.
        buddiesTournamentLeaderboardListView.setInviteBuddyListener(new TournamentController.InviteBuddyListener() {
            @Override
            public void invite(long userId) {
                ArrayList<Long> userids = new ArrayList<Long>(1);
                userids.add(userId);
                invite(userids);
            }

            @Override
            public void invite(List<Long> userIds) {
                controller.invite(tournament.getId(), userIds, buddiesTournamentLeaderboardListView.getChildCount());
            }
        });

        // Recomputes the invite-all button once buddy entries arrive, because until then the
        // adapter may be absent and the button stays hidden.
        buddiesTournamentLeaderboardListView.setEntriesLoadedListener(new EntriesLoadedListener() {
            @Override
            public void onLoaded() {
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
     * The tournament is resolved before the starting tab is chosen. Nothing happens if the
     * fragment is not attached.
     */
    void handleIntentExtras() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        handleTournamentIdIntentExtra(intent);
        handleLeaderboardsLeaderboardIntentExtra(intent);
    }

    void handleTournamentIdIntentExtra(Intent intent) {
        // With no tournament.id extra and no current tournament, neither list is given a
        // tournament or a type.
        if (!intent.hasExtra("tournament.id")) {
            tournament = controller.getCurrentTournament();
            if (tournament != null) {
                setupTournament();
            }
        } else {
            showSpinner();
            String tournamentId = intent.getStringExtra("tournament.id");
            controller.getRemoteTournamentById(tournamentId, new TournamentController.TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto t) {
                    hideSpinner();
                    // A null result shows an error toast and finishes the host activity. The
                    // activity is fetched again because the fragment may have been detached
                    // meanwhile.
                    if (t == null) {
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

    void handleLeaderboardsLeaderboardIntentExtra(Intent intent) {
        // The field's current value is the fallback, so a missing or non-int extra keeps 0 and
        // opens the global tab. An extra of 1 opens buddies.
        if (intent.hasExtra("leaderboards.leaderboard")) {
            firstLeaderboard = intent.getIntExtra("leaderboards.leaderboard", firstLeaderboard);
        }
        if (firstLeaderboard == 0) {
            setViewsForGlobalTournamentLeaderboard();
        } else {
            setViewsForBuddiesTournamentLeaderboard();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Requires a non-null tournament. Both lists share it and differ only by type. The invite-all
     * button is then re-checked against whatever the buddies adapter holds so far.
     */
    void setupTournament() {
        String name = tournament.getName();
        tournamentTitleTextView.setText(name);
        globalTournamentLeaderboardListView.setTournament(tournament);
        buddiesTournamentLeaderboardListView.setTournament(tournament);

        globalTournamentLeaderboardListView.setType(TournamentController.LeaderboardType.GLOBAL);
        buddiesTournamentLeaderboardListView.setType(TournamentController.LeaderboardType.BUDDY);

        updateInviteAllButton();
    }

    /**
     * Raises the global tab within the tab row and shows only the global list, with the invite
     * area hidden. It then swaps the tab backgrounds so only this tab is highlighted, and
     * invalidate redraws the row after the reorder.
     */
    void setViewsForGlobalTournamentLeaderboard() {
        globalTournamentTabLayout.bringToFront();
        globalTournamentLeaderboardListView.setVisibility(View.VISIBLE);
        buddiesTournamentLeaderboardListView.setVisibility(View.GONE);
        leaderboardInviteMoreLayout.setVisibility(View.GONE);
        globalTournamentTabLayout.setBackgroundResource(R.drawable.button_tab_global_tournaments_highlight);
        buddiesTournamentTabLayout.setBackgroundResource(R.drawable.button_tab_buddies_tournaments);
        tabsLayout.invalidate();
    }

    /**
     * Mirrors the global tab setup, except the invite area is shown and the invite-all button is
     * re-checked to reflect the latest invite state.
     */
    void setViewsForBuddiesTournamentLeaderboard() {
        buddiesTournamentTabLayout.bringToFront();
        globalTournamentLeaderboardListView.setVisibility(View.GONE);
        buddiesTournamentLeaderboardListView.setVisibility(View.VISIBLE);
        leaderboardInviteMoreLayout.setVisibility(View.VISIBLE);

        updateInviteAllButton();

        globalTournamentTabLayout.setBackgroundResource(R.drawable.button_tab_global_tournaments);
        buddiesTournamentTabLayout.setBackgroundResource(R.drawable.button_tab_buddies_tournaments_highlight);
        tabsLayout.invalidate();
    }

    /**
     * Shows the button only while at least one buddy entry is uninvited.
     */
    private void updateInviteAllButton() {
        if (!listContainsInvitableUsers()) {
            leaderboardInviteAllButton.setVisibility(View.GONE);
        } else {
            leaderboardInviteAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the invite screen by action name with the leaderboard invite context and a
     * return.action extra of 1.
     */
    void inviteUsers() {
        Intents.Builder intentBuilder = new Intents.Builder("invite.VIEW").add("inviteContext", InviteContext.Leaderboards);
        intentBuilder.add("return.action", 1);
        startActivity(intentBuilder.toIntent());
    }

    /**
     * Sends every friend entry, invited or not, to the controller along with the list's child
     * count. It then refreshes the rows and re-checks the button, which hides once every entry
     * reports invited. The buddies adapter must already be set, since its friend list is read
     * directly.
     */
    private void inviteAllUsers() {
        BuddyLeaderboardAdapter adapter = (BuddyLeaderboardAdapter)buddiesTournamentLeaderboardListView.getAdapter();
        controller.inviteAll(tournament.getId(), adapter.getFriends(), buddiesTournamentLeaderboardListView.getChildCount());
        adapter.notifyDataSetChanged();
        updateInviteAllButton();
    }

    /**
     * Returns false when no adapter is set yet or the friend list is empty. Otherwise it stops at
     * the first uninvited entry: for entries invited, invited, not invited, it returns true at the
     * third.
     */
    private boolean listContainsInvitableUsers() {
        BuddyLeaderboardAdapter adapter = (BuddyLeaderboardAdapter)buddiesTournamentLeaderboardListView.getAdapter();
        if (adapter == null) {
            return false;
        }
        for (LeaderboardEntry entry : adapter.getFriends()) {
            if (!entry.isInvited()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the enter event. The host must be a BaseActivity for the cast to succeed.
     */
    void enterTournament() {
        Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
        FragmentActivity activity = getActivity();
        controller.enterTournament((BaseActivity)activity, Enums.StartContext.TournamentLeaderboards);
    }



    public interface EnterTournamentListener {
        public void onEnterCurrentTournament();
    }

    public interface InviteBuddyListener {
        public void invite(long userId);
        public void invite(List<Long> userIds);
    }

    /**
     * Implemented above so the fragment learns when the buddies list has loaded its entries.
     */
    public interface EntriesLoadedListener {
        void onLoaded();
    }
}
