/*
 * Lists the user's past tournaments. Creating the adapter in onViewCreated fetches the history at
 * once, with a spinner shown until the list arrives. When the list is empty, a single placeholder
 * row is shown. Tapping a history row starts a "leaderboards.VIEW" intent with the "tournament.id"
 * extra, the same key NewBuddiesLeaderboardsFragment reads to load a particular tournament.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MyTournamentsFragment extends BaseFragment {
    private ListView historyListView;
    private HistoryAdapter adapter;

    public interface ViewLeaderboardListener {
        public void view(String tournamentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Application.getAnalytics().log(Analytics.TOURNAMENT_standings_history);
        View view = inflater.inflate(R.layout.tournaments_my_tournaments_fragment, null, false);
        historyListView = (ListView) view.findViewById(R.id.history);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HistoryAdapter(LayoutInflater.from(getActivity()));
        historyListView.setAdapter(adapter);
    }

    private class HistoryAdapter extends BaseAdapter {
        /**
         * Android requires view type values from 0 to getViewTypeCount() minus one, so 0 and 1 fit
         * the count of 2.
         */
        private static final int VIEW_TOURNAMENT = 0;

        private LayoutInflater inflater;
        /**
         * Field initializers run before the constructor body, so this empty list is in place while
         * the fetch started by getHistory is pending.
         */
        private List<TournamentHistoryDto> history = new ArrayList<TournamentHistoryDto>();

        private static final int VIEW_EMPTY = 1;

        private ViewLeaderboardListener viewLeaderboardListener = new ViewLeaderboardListener() {
            @Override
            public void view(String tournamentId) {
                // The tournament id goes in as an extra, so the leaderboard screen can fetch that
                // tournament.
                Intents.Builder builder = new Intents.Builder("leaderboards.VIEW");
                builder.add("tournament.id", tournamentId);
                startActivity(builder.toIntent());
            }
        };

        public HistoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            getHistory();
        }

        private void getHistory() {
            showSpinner();
            // The callback swaps in the received list and calls notifyDataSetChanged, which makes
            // the ListView ask for counts and views again.
            TournamentController.getInstance().getTournamentHistory(new TournamentController.TournamentHistoryListener() {
                @Override
                public void onReceive(List<TournamentHistoryDto> tournamentHistory) {
                    hideSpinner();
                    history = tournamentHistory;
                    notifyDataSetChanged();
                }
            }, false);
        }

        @Override
        public int getCount() {
            // An empty history still reports one row, which is the placeholder.
            return history.size() != 0 ? history.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row shares the same type, decided by whether the history is empty. Recycled
            // views therefore always match the branch taken in getView.
            if (history.size() == 0) return VIEW_EMPTY;
            else return VIEW_TOURNAMENT;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // History rows are rebound on every call, even when reused. The placeholder is
            // inflated once and then returned unchanged.
            if (viewType != VIEW_EMPTY) {
                if (view == null) {
                    view = inflater.inflate(R.layout.tournaments_my_tournaments_game, null);
                }
                TournamentHistoryItemView itemView = (TournamentHistoryItemView) view;
                itemView.setModel(history.get(position));
                itemView.setViewLeaderboardListener(viewLeaderboardListener);
            } else if (view == null) {
                view = inflater.inflate(R.layout.tournaments_my_tournaments_empty, null);
            }
            return view;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intentionally blank.
    }
}
