/*
 * Shared base for the tournament leaderboard list adapters. It holds the tournament, the fetched
 * entries and standings, the loading flag and the controller used for fetching. It renders either
 * one no-entries row or one player row per entry. Subclasses implement update and add row types on
 * top of TYPE_NO_ENTRIES and TYPE_ENTRY. Because getView dispatches through getItemViewType, their
 * overrides decide which branch it takes.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.util.ArrayList;
import java.util.List;

public abstract class LeaderboardBaseAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected StandingsDto standings;
    protected TournamentDto tournament;
    /**
     * Subclasses set this to the user's index in entries; it starts at 0.
     */
    protected int userPosition = 0;
    protected List<LeaderboardEntry> entries = new ArrayList<>();
    protected TournamentController controller = TournamentController.getInstance();

    protected static final int TYPE_NO_ENTRIES = 0;
    protected static final int TYPE_ENTRY = 1;

    protected LeaderboardListView.OnLoadListener loadListener;

    /**
     * Decides whether the no-entries row shows a spinner or its message; update implementations
     * set and clear it.
     */
    protected boolean isLoading = false;


    public LeaderboardBaseAdapter(LayoutInflater inflater) {
        super();
        this.inflater = inflater;
    }


    public abstract void update();

    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
    }

    public int getUserPosition() {
        return userPosition;
    }

    public void setLoadListener(LeaderboardListView.OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so that the placeholder can show.
        int count = entries.size();
        if(count == 0) count = 1;
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;//normal entry, no entries row
    }

    @Override
    public int getItemViewType(int i) {
        if(entries.size() == 0) return TYPE_NO_ENTRIES;
        return TYPE_ENTRY;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Calls the overridable getItemViewType, so a subclass's extra types land in the default
        // branch and bind entries.get(i); i must then be a valid index into entries.
        switch (getItemViewType(i)) {
            case TYPE_NO_ENTRIES:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_no_current_entries, null);
                }
                // While loading, the placeholder shows the spinner; afterwards it shows the
                // no-entries message.
                if(isLoading) {
                    convertView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.noEntries).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.spinner).setVisibility(View.GONE);
                    convertView.findViewById(R.id.noEntries).setVisibility(View.VISIBLE);
                }
                break;
            default:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_player, null);
                }
                LeaderboardEntryView leaderboardEntryView = (LeaderboardEntryView) convertView;
                leaderboardEntryView.setModel(standings, entries.get(i));
                break;
        }
        return convertView;
    }
}
