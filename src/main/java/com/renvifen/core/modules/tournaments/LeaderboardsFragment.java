/*
 * Shows one tournament's global and buddy leaderboards in two tabs. The tournament is the
 * controller's current one, unless the activity intent carries "tournament.id". In that case
 * onViewCreated fetches the tournament remotely behind a spinner and closes the activity if
 * nothing comes back. setupTournament pushes the chosen tournament into the title and both list
 * views. onResume refreshes from the controller only when there is no id. Both list views share
 * one enter listener, which logs the event and asks the controller to enter the tournament.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

public class LeaderboardsFragment extends BaseFragment {

    /**
     * This string serves as the tab tag and its label; the tab-change listener matches it
     * case-insensitively to log the friends analytics event.
     */
    static final String FRIENDS_AND_BUDDIES_TAB_ID = "Friends and Buddies";

    private final static int GLOBAL_TAB = 0;
    private final static int FRIENDS_TAB = 1;

    private TabHost tabHost;
    private TextView title;
    private LeaderboardListView globalListView;
    private LeaderboardListView buddyListView;
    /**
     * Obtained once when the fragment is constructed and used for every tournament lookup and
     * entry.
     */
    private TournamentController controller = TournamentController.getInstance();
    /**
     * Read at construction and read again in onResume when the intent carries no tournament id,
     * so the shown tournament then follows the controller whenever the fragment resumes.
     */
    private TournamentDto tournament = controller.getCurrentTournament();

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A detached fragment has no activity and is treated as having no intent, so it falls back
        // to the current tournament.
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        // When an id is present, the tournament fetched in onViewCreated is kept, and it is not
        // refetched on resume.
        if (intent == null || !intent.hasExtra("tournament.id")) {
            tournament = controller.getCurrentTournament();
            setupTournament();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_leaderboards_fragment, null);
        tabHost = (TabHost) root.findViewById(R.id.tabHost);
        title = (TextView)root.findViewById(R.id.title);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TabHost.setup() must run before tabs are added, because this host is not managed by a
        // TabActivity.
        tabHost.setup();
        TabHost.TabSpec globalLeaderboard = tabHost.newTabSpec("Global Leaderboard");
        globalLeaderboard.setIndicator(createTabView("Global Leaderboard"));
        // The tab contents are views already inside the layout, and they are cast to
        // LeaderboardListView below.
        globalLeaderboard.setContent(R.id.globalTab);

        TabHost.TabSpec friendsAndBuddies = tabHost.newTabSpec(FRIENDS_AND_BUDDIES_TAB_ID);
        friendsAndBuddies.setIndicator(createTabView(FRIENDS_AND_BUDDIES_TAB_ID));
        friendsAndBuddies.setContent(R.id.buddyTab);

        // The order of addTab sets the tab positions: global first, then friends.
        tabHost.addTab(globalLeaderboard);
        tabHost.addTab(friendsAndBuddies);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equalsIgnoreCase(FRIENDS_AND_BUDDIES_TAB_ID)) {
                    Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_friends);
                }
            }
        });

        globalListView = (LeaderboardListView)view.findViewById(R.id.globalTab);
        buddyListView = (LeaderboardListView)view.findViewById(R.id.buddyTab);
        globalListView.setEnterTournamentListener(enterTournamentListener);
        buddyListView.setEnterTournamentListener(enterTournamentListener);

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (!intent.hasExtra("tournament.id")) {
                // Used when we do not have a tournament id to load from the server
                tournament = controller.getCurrentTournament();
                setupTournament();
            } else {
                // Used when we get linked here with the intent for the tournament
                showSpinner();
                // The callback can arrive after the fragment is detached, so the activity is
                // checked before the toast is shown and the activity is finished.
                controller.getRemoteTournamentById(intent.getStringExtra("tournament.id"), new TournamentController.TournamentGetListener() {
                    @Override
                    public void onReceive(TournamentDto remoteTournament) {
                        hideSpinner();
                        // A null result means the load failed; the activity is finished rather
                        // than showing an empty leaderboard.
                        if (remoteTournament == null) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error loading tournament!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } else {
                            tournament = remoteTournament;
                            setupTournament();
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds onEnterCurrentTournament to the controller's listener type; one shared instance is
     * handed to both list views.
     */
    public interface EnterTournamentListener extends TournamentController.EnterTournamentListener {
        void onEnterCurrentTournament();
    }

    private EnterTournamentListener enterTournamentListener = new EnterTournamentListener() {
        @Override
        public void onEnterCurrentTournament() {
            Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
            // The host activity must be a BaseActivity, or this cast throws a ClassCastException.
            controller.enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentLeaderboards);
        }
    };

    private void setupTournament() {
        // Requires a non-null tournament; it can run on both view creation and resume, and it
        // overwrites whatever was shown before.
        title.setText(tournament.getName());
        globalListView.setTournament(tournament);
        buddyListView.setTournament(tournament);
        globalListView.setType(TournamentController.LeaderboardType.GLOBAL);
        buddyListView.setType(TournamentController.LeaderboardType.BUDDY);
    }

    private View createTabView(String title) {
        // The tab view is inflated without a parent, so an attached activity is needed for the
        // inflater.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View tabView = inflater.inflate(R.layout.tournaments_leaderboards_tab, null, false);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
        tabTitle.setText(title);
        return tabView;
    }

}
