/*
 * Shows a tournament's global leaderboard with paging rows: one load-more row after the last
 * entry, and a second one inside the list where ranks stop being consecutive. findGap records that
 * break as an index into entries. getCount, getItemViewType and getView use that index to insert
 * the gap row and shift later positions by one. Tapping a load-more row fetches ranks after a
 * chosen entry and merges and sorts the results into entries. It then recomputes the gap and the
 * user's index.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;
import com.renvifen.core.util.Preferences;

import java.util.Collections;

public class GlobalLeaderboardAdapter extends LeaderboardBaseAdapter {
    /**
     * Index in entries of the first rank break; 0 means there is no gap row.
     */
    private long gap = 0;

    private static final int TYPE_LOAD_MORE = 2;

    private static final int TYPE_LOAD_MORE_GAP = 3;

    public GlobalLeaderboardAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    private View.OnClickListener loadMoreEndListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The end row asks for more results starting from the rank of the final entry.
            long nextRank = entries.get(entries.size() - 1).getRank();
            controller.getTournamentLeaderboardGlobal(tournament, nextRank, null, wrapLoadMoreListener(view));
        }
    };

    private View.OnClickListener loadMoreGapListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The gap row asks for ranks that follow entries[gap - 1]. With ranks 1, 2, 3, 50, gap
            // is 3 and the request starts from rank 3.
            long nextRank = entries.get((int)gap - 1).getRank();//last entry before the gap
            controller.getTournamentLeaderboardGlobal(tournament, nextRank, null, wrapLoadMoreListener(view));
        }
    };

    private void findGap() {
        long lastRank = 0;
        gap = 0;

        // Ranks are checked against a count up from 1. Ranks 1, 2, 3, 50, 51 stop at index 3, so
        // gap = 3. A first rank other than 1 breaks at index 0, which leaves gap at 0 and reads as
        // no gap.
        for(int loop = 0; loop < entries.size(); loop++) {
            LeaderboardEntry entry = entries.get(loop);

            if(entry.getRank() - lastRank != 1) {
                gap = loop;
                break;
            }
            lastRank = entry.getRank();
        }
    }

    private void findUser() {
        // userPosition becomes an index into entries, not a list row, or -1 when the stored user
        // id is not found.
        long userId = Preferences.getInstance().getUserId();
        for(int loop = 0; loop < entries.size(); loop++) {
            if(entries.get(loop).getUserId() == userId) {
                userPosition = loop;
                return;
            }
        }
        userPosition = -1;
    }

    private boolean isGap() {
        return gap != 0;
    }

    @Override
    public void update() {
        if(tournament == null) {
            isLoading = false;
            return;
        }
        isLoading = true;
        controller.getTournamentLeaderboardGlobal(tournament, null, null, new TournamentController.LeaderboardsListener() {
            @Override
            public void onReceive(LeaderboardsGetResponse leaderboardGetData) {
                entries = leaderboardGetData.getLeaderboard();
                standings = leaderboardGetData.getStandings();

                // The gap must be known before notifyDataSetChanged so that getCount includes the
                // gap row.
                findGap();

                notifyDataSetChanged();
                findUser();

                if (loadListener != null) {
                    loadListener.onLoad();
                }
                isLoading = false;
            }
        });
    }

    @Override
    public int getCount() {
        // An empty list falls back to the single placeholder row. Otherwise the end load-more row
        // is added, plus the gap row when there is a gap. For example, 5 entries with a gap give 7
        // rows.
        int count = entries.size();
        if(count == 0) return super.getCount();
        if(isGap()) {
            count+=2;
        } else {
            count+=1;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 4;//no results, normal entry, load more, load more in gap
    }

    @Override
    public int getItemViewType(int loop) {
        // With ranks 1, 2, 3, 50, 51, rows 0-2 are entries, row 3 is the gap row, rows 4-5 are
        // entries and row 6 is the end row.
        if(loop != 0 && isGap() && gap == loop) {
            return TYPE_LOAD_MORE_GAP;
        } else if((!isGap() && loop == entries.size()) || (isGap() && loop == entries.size() + 1)) {
            // An empty list has size 0, so row 0 would match the end row; it is sent to the base
            // placeholder type instead.
            if(loop == 0) {
                return super.getItemViewType(loop);
            }
            return TYPE_LOAD_MORE;
        } else {
            return super.getItemViewType(loop);
        }
    }

    @Override
    public View getView(int loop, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(loop);
        switch (viewType) {
            case TYPE_NO_ENTRIES:
                return super.getView(loop, convertView, parent);
            case TYPE_LOAD_MORE:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_load_more, null);
                }
                convertView.setOnClickListener(loadMoreEndListener);
                return convertView;
            case TYPE_LOAD_MORE_GAP:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_load_more, null);
                }
                convertView.setOnClickListener(loadMoreGapListener);
                return convertView;
            case TYPE_ENTRY:
            default:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_player, null);
                }
                LeaderboardEntryView leaderboardEntryView = (LeaderboardEntryView) convertView;
                // Rows after the gap row are one ahead of their entry; with gap 3, row 4 shows
                // entries[3].
                if(isGap() && loop > gap) {//skip the gap row
                    loop -=1;
                }
                leaderboardEntryView.setModel(standings, entries.get(loop));
            break;
        }
        return convertView;
    }

    private void showSpinner(View convertView) {
        convertView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.loadMore).setVisibility(View.GONE);
    }

    private void hideSpinner(View convertView) {
        convertView.findViewById(R.id.spinner).setVisibility(View.GONE);
        convertView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
    }

    private TournamentController.LeaderboardsListener wrapLoadMoreListener(final View convertView) {
        // The spinner shows on the tapped row at once and is hidden only when the response
        // arrives.
        showSpinner(convertView);
        return new TournamentController.LeaderboardsListener() {
            public void onReceive(LeaderboardsGetResponse leaderboardGetData) {
                for(LeaderboardEntry entry : leaderboardGetData.getLeaderboard()) {
                    // contains uses equals, so entries equal to ones already held are skipped.
                    // Sorting then uses LeaderboardEntry's natural order, and the gap is
                    // recomputed afterwards.
                    if(!entries.contains(entry)) {
                        entries.add(entry);
                    }
                }
                Collections.sort(entries);
                findGap();
                hideSpinner(convertView);
                notifyDataSetChanged();
                findUser();
            }
        };
    }
}
