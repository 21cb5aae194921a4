/*
 * Feeds the buddies leaderboard list. Rows are the leaderboard entries followed by the invite
 * list, all drawn as TournamentsV2LeaderboardEntryView with the shared standings. The tournament
 * is taken from TournamentController when the adapter is created. update fetches buddy leaderboard
 * data for it, replaces the entries, standings and invite list, refreshes the rows and reports the
 * new row count to the fragment's listener. Each row gets an invite listener that forwards buddy
 * ids to the controller together with the current row count.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TournamentsV2BuddiesLeaderboardAdapter extends BaseAdapter {

    protected static final int TYPE_ENTRY = 1;
    protected static final int TYPE_NO_ENTRIES = 0;

    protected LayoutInflater inflater;

    protected List<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
    protected StandingsDto standings;
    private List<LeaderboardEntry> inviteList = new ArrayList<LeaderboardEntry>();

    /**
     * Both fields are set at construction, so the tournament is the one that was current then; a
     * later change is not seen by update or invite.
     */
    private TournamentController controller = TournamentController.getInstance();
    private TournamentDto tournament = controller.getCurrentTournament();

    private TournamentsV2BuddiesLeaderboardFragment.StandingsCountListener standingsCountListener;

    public TournamentsV2BuddiesLeaderboardAdapter(LayoutInflater inflater, TournamentsV2BuddiesLeaderboardFragment.StandingsCountListener standingsCountListener) {
        this.inflater = inflater;
        this.standingsCountListener = standingsCountListener;
    }

    @Override
    public int getCount() {
        // The row count is the entries plus the invites; the standings are not a row of their own.
        return entries.size() + inviteList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Rows are built straight from the lists in getView, so no item object or id is exposed.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (entries.size() + inviteList.size() == 0) {
            return TYPE_NO_ENTRIES;
        } else {
            return TYPE_ENTRY;
        }
    }

    @Nullable
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_NO_ENTRIES:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_no_current_entries, null);
                }
                break;
            case TYPE_ENTRY:
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_v2_leaderboard_player, null);
                }
                final TournamentsV2LeaderboardEntryView itemView = (TournamentsV2LeaderboardEntryView)convertView;
                itemView.setInviteBuddyListener(listener);
                // Positions past the entries map into the invite list. With 3 entries and 2
                // invites, position 4 shows inviteList index 1.
                if (position < entries.size()) {
                    itemView.setModel(standings, entries.get(position));
                } else {
                    itemView.setModel(standings, inviteList.get(position - entries.size()));
                }
        }
        return convertView;
    }

    public void update() {
        // If there was no current tournament at construction, update does nothing and the listener
        // is never given a count.
        if (tournament != null) {
            controller.getTournamentLeaderboardBuddies(tournament, new TournamentController.LeaderboardsListener() {
                @Override public void onReceive(LeaderboardsGetResponse response) {
                    entries = response.getLeaderboard();
                    standings = response.getStandings();
                    inviteList = response.getInviteList();
                    notifyDataSetChanged();
                    // The count is taken after the lists are replaced, so it is the new number of
                    // entries plus invites.
                    standingsCountListener.onDataPopulated(getCount());
                }
            });
        }
    }

    private NewLeaderboardsFragment.InviteBuddyListener listener = new NewLeaderboardsFragment.InviteBuddyListener() {
        // A single buddy id is wrapped in a one-element list and sent through the list overload,
        // so both paths reach the controller the same way.
        @Override public void invite(long buddyId) {
            ArrayList<Long> buddyIds = new ArrayList<Long>(1);
            buddyIds.add(Long.valueOf(buddyId));
            invite(buddyIds);
        }

        @Override public void invite(List<Long> buddyIds) {
            controller.invite(
                    tournament.getId(),
                    buddyIds,
                    getCount());
        }
    };

    /**
     * Returns the adapter's live list, which the next update replaces with the list from its
     * response.
     */
    public List<LeaderboardEntry> getInviteList() {
        return inviteList;
    }
}
