/*
 * Shows a tournament's buddy leaderboard in two sections: a playing header followed by leaderboard
 * entries, then an invite header followed by the invite list. Positions map to sections through
 * entries.size(), friends.size() and one header row per non-empty section. When both lists are
 * empty, a single placeholder row from the base class remains. update fetches entries, standings,
 * invite list and messages in one call, redraws the list and then reports through the
 * entries-loaded listener.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;

import java.util.ArrayList;
import java.util.List;

public class BuddyLeaderboardAdapter extends LeaderboardBaseAdapter {

    /**
     * The invite list is replaced on each update; rows after the invite header index into it.
     */
    private List<LeaderboardEntry> friends = new ArrayList<>();
    private List<String> messages = new ArrayList<>();


    private TournamentController.InviteBuddyListener inviteBuddyListener;

    private NewLeaderboardsFragment.EntriesLoadedListener entriesLoadedListener;

    /**
     * These continue the base types 0 and 1, so the five types fill 0 to 4, as the count of 5 in
     * getViewTypeCount requires.
     */
    protected static final int TYPE_INVITE_MORE_HEADER = 2;
    protected static final int TYPE_INVITE_BUDDY = 3;
    protected static final int TYPE_PLAYING_HEADER = 4;

    public List<LeaderboardEntry> getFriends() {
        return friends;
    }

    public BuddyLeaderboardAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getCount() {
        // Each non-empty section adds a header row. For example, 3 entries and 2 friends give 3 +
        // 2 + 1 + 1 = 7 rows, and both lists empty give 1 placeholder row.
        int count = entries.size() + friends.size();
        if(friends.size() > 0) count ++;
        if(entries.size() > 0) count ++;
        if(count == 0) count = 1;
        return count;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 5;//no entries, normal entry, invite prompt, invite button, playing header
    }

    @Override
    public int getItemViewType(int index) {
        int count = entries.size() + friends.size();
        if(count == 0) return TYPE_NO_ENTRIES;
        boolean hasEntries = !entries.isEmpty() ? true : false;
        boolean hasFriends = !friends.isEmpty() ? true : false;


        // With 3 entries and 2 friends, row 0 is the playing header, rows 1-3 are entries, row 4
        // is the invite header and rows 5-6 are buddies. With no entries, row 0 becomes the invite
        // header and buddies start at row 1.
        if(index == 0 && hasEntries) {
            return TYPE_PLAYING_HEADER;
        } else if(index < (entries.size() + (hasEntries ? 1 : 0))) {
            return TYPE_ENTRY;
        } else if(index == (entries.size()  + (hasEntries ? 1 : 0)) && hasFriends) {
            return TYPE_INVITE_MORE_HEADER;
        } else if(index >= (entries.size() + (hasEntries ? 1 : 0) + (hasFriends ? 1 : 0)) && hasFriends) {
            return TYPE_INVITE_BUDDY;
        }
        return TYPE_NO_ENTRIES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean hasEntries = !entries.isEmpty() ? true : false;
        boolean hasFriends = !friends.isEmpty() ? true : false;
        int sections = (hasEntries ? 1 : 0) + (hasFriends ? 1 : 0);

        switch (getItemViewType(position)) {
            case TYPE_ENTRY:
                // Shifts past the playing header. The base getView re-dispatches through this
                // class's getItemViewType with the shifted index, which here never returns the
                // no-entries type, so the row binds entries.get(position - 1).
                return super.getView(position - 1, convertView, parent);
            case TYPE_INVITE_BUDDY:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_buddy, null);
                }
                LeaderboardInviteBuddyView inviteView = (LeaderboardInviteBuddyView) convertView;
                // Subtracts the entries and the header rows. With 3 entries and 2 friends, row 5
                // maps to friends[5 - (3 + 2)], which is friends[0].
                inviteView.setModel(friends.get(position - (entries.size() + sections)));
                inviteView.setInviteBuddyListener(this.inviteBuddyListener);
                return convertView;
            case TYPE_INVITE_MORE_HEADER:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_prompt_bottom, null);
                }
                //disable because it is a list divider
                convertView.setEnabled(false);
                return convertView;
            case TYPE_PLAYING_HEADER:
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_prompt, null);
                }
                return convertView;
            default:
                return super.getView(position, convertView, parent);
        }
    }

    @Override
    public void update() {
        // Without a tournament nothing is fetched, and the placeholder shows its no-entries text
        // rather than the spinner.
        if(tournament == null) {
            isLoading = false;
            return;
        }

        isLoading = true;
        controller.getTournamentLeaderboardBuddies(tournament, new TournamentController.LeaderboardsListener() {
            @Override
            public void onReceive(LeaderboardsGetResponse leaderboardGetData) {
                entries = leaderboardGetData.getLeaderboard();
                standings = leaderboardGetData.getStandings();
                friends = leaderboardGetData.getInviteList();
                messages = leaderboardGetData.getMessages();

                notifyDataSetChanged();
                // There is no null check here, so setEntriesLoadedListener must be called before
                // any response arrives.
                entriesLoadedListener.onLoaded();
                isLoading = false;
            }
        });
    }

    public void setInviteBuddyListener(TournamentController.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

    public void setEntriesLoadedListener(NewLeaderboardsFragment.EntriesLoadedListener entriesLoadedListener) {
        this.entriesLoadedListener = entriesLoadedListener;
    }
}
