/*
 * Shows the buddies leaderboard for the controller's current tournament as a list, with an enter
 * button and an invite-all button. onCreateView builds the adapter with a count listener that
 * collapses the invite button when the adapter reports zero rows. onViewCreated attaches and loads
 * the adapter and wires both buttons. The controller and tournament are captured when the fragment
 * object is constructed, not each time its view is built.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

public class TournamentsV2BuddiesLeaderboardFragment extends BaseFragment {

    private ListView buddiesListView;
    private View inviteAllButton;
    private TextView enterNowButton;
    private View buttonsContainer;
    private TournamentsV2BuddiesLeaderboardAdapter adapter;
    private TournamentController controller = TournamentController.getInstance();
    /**
     * Read once as a field initializer, so inviteAllUsers keeps using this tournament even if the
     * controller's current tournament changes later.
     */
    private TournamentDto tournament = controller.getCurrentTournament();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_v2_buddies_leaderboard_fragment, null, false);

        // This callback reads inviteAllButton and buttonsContainer, which are assigned only below,
        // so it must not fire before onCreateView returns. A count of zero swaps in 0 width, 0
        // height and 0 weight params to collapse the invite button; other counts leave it as
        // inflated.
        StandingsCountListener standingsCountListener = new StandingsCountListener() {
            @Override
            public void onDataPopulated(int count) {
                if (count == 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0,0);
                    inviteAllButton.setLayoutParams(layoutParams);
                    buttonsContainer.invalidate();
                }
            }
        };

        adapter = new TournamentsV2BuddiesLeaderboardAdapter(LayoutInflater.from(getActivity()), standingsCountListener);
        buddiesListView = (ListView) view.findViewById(R.id.listView);
        inviteAllButton = view.findViewById(R.id.inviteAll);
        enterNowButton = (TextView) view.findViewById(R.id.enternow);
        buttonsContainer = view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buddiesListView.setAdapter(adapter);
        // Loads the data only after the adapter is attached, so the list and the count listener
        // both see it.
        adapter.update();

        enterNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
                controller.enterTournament((BaseActivity)getActivity(), Enums.StartContext.TournamentLeaderboards);
            }
        });

        // With no enterable tournament the button is disabled and shows the "soon" text; its click
        // listener stays attached but will not fire while disabled.
        if (TournamentController.getInstance().getCurrentEnterableTournament() == null) {
            enterNowButton.setEnabled(false);
            enterNowButton.setText(R.string.tournament_soon);
        }

        inviteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteAllUsers();
            }
        });
    }

    private void inviteAllUsers() {

        if (tournament != null) {
            // This local shadows the field and reads the adapter back from the list view; it
            // passes the adapter's invite list and row count.
            TournamentsV2BuddiesLeaderboardAdapter adapter = (TournamentsV2BuddiesLeaderboardAdapter) buddiesListView.getAdapter();
            controller.inviteAll(tournament.getId(), adapter.getInviteList(), adapter.getCount());
        }

        // Runs even when tournament is null, so the rows refresh either way.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Called by the adapter with the number of rows it populated.
     */
    public interface StandingsCountListener {
        void onDataPopulated(int i);
    }


}
