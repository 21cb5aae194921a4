/*
 * Wraps a ListView of leaderboard rows, plus a title bar, a button that jumps between the leaders
 * and the user's row, and an enter or re-enter button. setType builds either a global or a buddy
 * adapter, gives it the stored tournament and starts its update. Because of that, setTournament
 * and both listener setters must be called before setType. The scroll listener keeps a record of
 * the visible row range. The jump button's label and action both read that range and the adapter's
 * user position.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

public class LeaderboardListView extends LinearLayout {

    public LeaderboardBaseAdapter getAdapter() {
        return adapter;
    }
    private TournamentController.EnterTournamentListener enterTournamentListener;
    private TextView viewLeader;
    private TextView reenter;
    /**
     * The visible range runs from start up to, but not including, end. It is 0..0 until the first
     * scroll callback.
     */
    private int visibleItemStart = 0;
    private int visibleItemEnd = 0;
    private ListView listView;
    private TextView standingsTitleBar;
    /**
     * This stays null until setType runs. The scroll callback checks for null, but the click
     * handlers read it directly.
     */
    private LeaderboardBaseAdapter adapter;
    private TournamentDto tournament;
    private TournamentController.InviteBuddyListener inviteBuddyListener;
    private NewLeaderboardsFragment.EntriesLoadedListener entriesLoadedListener;

    public interface OnLoadListener {
        public void onLoad();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, with firstVisibleItem 5 and visibleItemCount 10, the range is 5 to 15.
            visibleItemStart = firstVisibleItem;
            visibleItemEnd = firstVisibleItem + visibleItemCount;
            if (adapter == null) return;
            int userPosition = adapter.getUserPosition();
            // The label is picked with the same comparison the jump button's click handler uses,
            // so the text matches the scroll that a click performs.
            if (visibleItemStart <= userPosition && userPosition >= visibleItemEnd) {
                viewLeader.setText(R.string.view_my_score);
            } else {
                viewLeader.setText(R.string.view_leaders);
            }
        }
    };

    /**
     * Only the global adapter is given this listener. After a load it scrolls three rows past the
     * user's position, and does nothing when the position is -1.
     */
    private OnLoadListener loadListener = new OnLoadListener() {
        @Override
        public void onLoad() {
            int userPosition = adapter.getUserPosition();
            if (userPosition != -1) {
                listView.smoothScrollToPosition(userPosition + 3);
            }
        }
    };

    private OnClickListener viewLeaderListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int userPosition = adapter.getUserPosition();
            if (visibleItemStart <= userPosition && userPosition >= visibleItemEnd) {
                // The target is offset by the number of attached child rows minus one. For a user
                // at 20 with 8 children on screen, it scrolls toward 27.
                listView.smoothScrollToPosition(userPosition + listView.getChildCount() - 1);
            } else {
                listView.smoothScrollToPosition(0);
            }
        }
    };

    private OnClickListener reenterListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enterTournamentListener != null) enterTournamentListener.onEnterCurrentTournament();
        }
    };

    public LeaderboardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnterTournamentListener(TournamentController.EnterTournamentListener enterTournamentListener) {
        this.enterTournamentListener = enterTournamentListener;
    }

    public void setInviteBuddyListener(TournamentController.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

    public void setEntriesLoadedListener(NewLeaderboardsFragment.EntriesLoadedListener entriesLoadedListener) {
        this.entriesLoadedListener = entriesLoadedListener;
    }

    /**
     * This needs reenter, so it must follow onFinishInflate. A tournament that cannot be entered
     * disables the button. Nothing here enables it again.
     */
    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
        if (tournament.isReentry())
            reenter.setText(R.string.tournaments_v2_post_game_enter_again);
        else
            reenter.setText(R.string.tournament_enter_now);
        if (!tournament.isEnterable()) {
            reenter.setEnabled(false);
        }
    }

    /**
     * The buddy adapter gets the invite and loaded listeners as they stand now, so setting them
     * later has no effect on this adapter.
     */
    public void setType(TournamentController.LeaderboardType type) {
        if (type == TournamentController.LeaderboardType.GLOBAL) {
            adapter = new GlobalLeaderboardAdapter(LayoutInflater.from(getContext()));
            adapter.setLoadListener(loadListener);
            standingsTitleBar.setText(R.string.tournament_global_leaderboard_header_text);
            viewLeader.setEnabled(true);
            viewLeader.setVisibility(View.VISIBLE);
        } else {
            adapter = new BuddyLeaderboardAdapter(LayoutInflater.from(getContext()));
            viewLeader.setEnabled(false);
            viewLeader.setVisibility(View.GONE);
            standingsTitleBar.setText(R.string.tournament_buddies_leaderboard_header_text);
            ((BuddyLeaderboardAdapter) adapter).setInviteBuddyListener(inviteBuddyListener);
            ((BuddyLeaderboardAdapter) adapter).setEntriesLoadedListener(entriesLoadedListener);
        }
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        // The tournament is whatever setTournament stored last. It is null if setTournament was
        // never called.
        adapter.setTournament(tournament);
        adapter.update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewLeader = (TextView) findViewById(R.id.viewLeaders);
        reenter = (TextView) findViewById(R.id.reenter);
        listView = (ListView) findViewById(R.id.listView);
        standingsTitleBar = (TextView) findViewById(R.id.standingsTitleBar);
        // Listeners are attached only at runtime, not in the layout editor.
        if (!isInEditMode()) {
            reenter.setOnClickListener(reenterListener);
            viewLeader.setOnClickListener(viewLeaderListener);
            listView.setOnScrollListener(scrollListener);
        }
    }

    protected boolean isUserVisible() {
        int userPosition = adapter.getUserPosition();
        // This uses the same half-open range: with a range of 5 to 15, a user at 14 counts as
        // visible and a user at 15 does not.
        return visibleItemStart <= userPosition && userPosition < visibleItemEnd;
    }
}
