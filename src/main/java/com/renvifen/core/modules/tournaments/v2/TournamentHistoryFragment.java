/*
 * Lists the player's past tournaments and opens a tournament's prize screen when a row is tapped.
 * onCreateView inflates the layout and finds the list. onViewCreated then builds the inner
 * adapter, whose constructor starts fetching history from TournamentController. The spinner stays
 * up until the callback swaps in the received list and refreshes the rows. Each row is a
 * TournamentHistoryItemView bound to one entry and given the fragment's listener, which builds an
 * intent carrying the tournament id.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TournamentHistoryFragment extends BaseFragment {
    private static final String TAG = TournamentHistoryFragment.class.getCanonicalName();

    private ListView listView;
    private Adapter adapter;

    public interface Listener {
        void onTournamentSelect(String tournamentId);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return. The adapter is set in onViewCreated, which runs before
        // onResume in the fragment lifecycle.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tournaments_v2_tournament_history_fragment, null, false);
        listView = (ListView) view.findViewById(R.id.history);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the adapter also sends the history request, so each new view hierarchy fetches
        // the history again.
        adapter = new Adapter(LayoutInflater.from(getActivity()));
        listView.setAdapter(adapter);
    }

    private class Adapter extends BaseAdapter {
        private static final int VIEW_TOURNAMENT = 0;
        private static final int VIEW_EMPTY = 1;

        private LayoutInflater inflater;
        private List<TournamentHistoryDto> history = new ArrayList<TournamentHistoryDto>();

        public Adapter(final LayoutInflater inflater) {
            this.inflater = inflater;
            fetchHistory();
        }

        private void fetchHistory() {
            showSpinner();
            // The response replaces the whole list rather than appending to it, and
            // notifyDataSetChanged then rebuilds the rows.
            TournamentController.getInstance().getTournamentHistory(new TournamentController.TournamentHistoryListener() {
                @Override
                public void onReceive(List<TournamentHistoryDto> models) {
                    hideSpinner();
                    history = models;
                    notifyDataSetChanged();
                }
            }, false);
        }

        @Override
        public int getCount() {
            // An empty history still yields one row so the empty-state layout can show. With 0
            // entries the count is 1; with 3 entries it is 3.
            return history.size() == 0 ? 1 : history.size();
        }

        @Override
        public Object getItem(final int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            // The type depends only on whether the list is empty, not on the position, which
            // matches the single placeholder row from getCount.
            return history.size() == 0 ? VIEW_EMPTY : VIEW_TOURNAMENT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Nullable
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            switch (getItemViewType(position)) {
                case VIEW_EMPTY:
                    if (convertView == null) {
                       convertView = inflater.inflate(R.layout.tournaments_my_tournaments_empty, null);
                    }
                    break;
                case VIEW_TOURNAMENT:
                default:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.tournaments_v2_tournament_history_item_view, null);
                    }
                    // Recycled views are rebound with the model and the listener on every call, so
                    // each reused row shows the current entry and forwards taps here.
                    final TournamentHistoryItemView itemView = (TournamentHistoryItemView) convertView;
                    itemView.setModel((TournamentHistoryDto) getItem(position));
                    itemView.setListener(listener);
            }
            return convertView;
        }
    }

    private Listener listener = new Listener() {
        @Override
        public void onTournamentSelect(String tournamentId) {
            // The extra key "tournament.id" is the one TournamentPrizeFragment.onNewIntent reads
            // to load the prizes.
            Intents.Builder builder = new Intents.Builder("tournamentPrize.VIEW");
            builder.add("tournament.id", tournamentId);
            startActivity(builder.toIntent());
        }
    };
}
