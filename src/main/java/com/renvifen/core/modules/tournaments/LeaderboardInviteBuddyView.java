/*
 * Shows one buddy who can be invited, with a button that sends the invite. setModel fills the name
 * and avatar and sets the button state from the entry's invited flag. A click reports the user id
 * to the listener, if one is set, then disables the button and marks the entry invited. Because
 * the entry is marked, a later setModel on the same entry still shows it as sent.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.util.Avatars;

public class LeaderboardInviteBuddyView extends LinearLayout {
    private TextView name;
    private TextView inviteButton;
    private ImageView profilePicture;
    /**
     * This can be null. A click then still marks the entry invited locally, but reports it
     * nowhere.
     */
    private TournamentController.InviteBuddyListener inviteBuddyListener;

    public LeaderboardInviteBuddyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.name);
        inviteButton = (TextView) findViewById(R.id.inviteButton);
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
    }

    public void setModel(final LeaderboardEntry buddy) {
        name.setText(buddy.getPlayer().getDisplayName());
        Avatars.setAvatar(profilePicture, buddy.getPlayer().getPictureUrlMedium(), buddy.getUserId());
        setInvited(buddy.isInvited());
        // The click handler is replaced on every setModel, so a reused row always acts on the
        // entry bound last.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteBuddyListener != null) inviteBuddyListener.invite(buddy.getUserId());
                setInvited(true);
                buddy.setInvited(true);
            }
        });
    }

    public void setInviteBuddyListener(TournamentController.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

    /**
     * The button stays enabled only while no invite has been sent.
     */
    private void setInvited(boolean invited) {
        inviteButton.setEnabled(!invited);
        if (invited) inviteButton.setText(R.string.invite_sent);
        else inviteButton.setText(R.string.invite);
    }
}
