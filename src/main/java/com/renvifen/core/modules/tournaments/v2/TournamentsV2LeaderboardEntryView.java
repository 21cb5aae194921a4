/*
 * Renders one leaderboard row from a LeaderboardEntry: the player's level badge, avatar, name and
 * score, then either an ordinal rank or an invite button. onFinishInflate caches the child views,
 * so setModel works only after the layout has been inflated. A null display rank puts the row in
 * invite mode, where the click handler calls the listener and marks the entry invited. A non-null
 * rank shows the rank with one of three colour schemes: first place, the signed-in user, or
 * everyone else.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.R;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

public class TournamentsV2LeaderboardEntryView extends RelativeLayout {

    private ImageView profilePicture;
    private TextView name;
    private TextView scoreView;
    private TextView rank;
    private TextView inviteButton;
    private RelativeLayout background;

    private LevelBadgeImageView levelBadgeImageView;

    private long userId;

    private NewLeaderboardsFragment.InviteBuddyListener inviteBuddyListener;

    public TournamentsV2LeaderboardEntryView(Context context) {
        super(context);
        // In the layout editor's preview, skip the Preferences lookup so the view can render
        // without app state.
        if(isInEditMode())return;
        userId = Preferences.getInstance().getUserId();
    }

    public TournamentsV2LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode())return;
        userId = Preferences.getInstance().getUserId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout, or the matching field stays null and setModel
        // fails on it.
        levelBadgeImageView = (LevelBadgeImageView) findViewById(R.id.levelBadgeImageView);
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
        name = (TextView) findViewById(R.id.name);
        scoreView = (TextView) findViewById(R.id.score);
        rank = (TextView) findViewById(R.id.rank);
        inviteButton = (TextView) findViewById(R.id.inviteButton);
        background = this;
    }

    /**
     * Each branch sets the visibility of the invite button, rank and score, so binding a different
     * entry to the same view switches modes correctly. The StandingsDto argument is not read here.
     */
    public void setModel(StandingsDto standingsDto, final LeaderboardEntry model) {
        final User player = model.getPlayer();

        levelBadgeImageView.setLevel(player.getLevel());

        // With no medium picture URL, a default avatar is chosen from the user id.
        if(player.getPictureUrlMedium() != null) {
            Avatars.setAvatar(profilePicture, player.getPictureUrlMedium(), player.getUserId());
        } else {
            profilePicture.setImageResource(Avatars.getDefaultAvatarForUserId(player.getUserId()));
        }

        name.setText(player.getDisplayName());
        // Appending "" turns the score into text; an int passed straight to setText would select
        // the resource-id overload.
        scoreView.setText(model.getScore()+"");
        // No display rank means the entry is unranked, so the row offers an invite. INVISIBLE
        // rather than GONE keeps the rank and score space in the layout.
        if(model.getDisplayRank() == null) {
            inviteButton.setVisibility(View.VISIBLE);
            rank.setVisibility(View.INVISIBLE);
            name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
            scoreView.setVisibility(View.INVISIBLE);
            // The invited flag lives on the model, so rebinding the same entry keeps the button
            // disabled and labelled as invited.
            if(model.isInvited()) {
                inviteButton.setEnabled(false);
                inviteButton.setText(R.string.tournaments_v2_invited);
            } else {
                inviteButton.setEnabled(true);
                inviteButton.setText(R.string.invite);
                inviteButton.setCompoundDrawables(null,null,null,null);
            }
            // The listener is read when the click happens, so it may be set after setModel. The
            // model is marked invited even with no listener, and the clicked view is updated in
            // place without rebinding the row.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(inviteBuddyListener != null) {
                        inviteBuddyListener.invite(model.getUserId());
                    }
                    model.setInvited(true);
                    view.setEnabled(false);
                    view.invalidate();
                    ((TextView) view).setText(R.string.tournaments_v2_invited);
                }
            });
        } else {
            inviteButton.setVisibility(View.INVISIBLE);
            rank.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.VISIBLE);

            // The suffix from StringUtils.getOrdinalSuffix is wrapped in a SuperscriptSpan. For
            // rank 3 the row shows "3" followed by the raised suffix text.
            CharSequence ordinalSuffix = StringUtils.applySpans(StringUtils.getOrdinalSuffix(model.getDisplayRank().intValue()), new SuperscriptSpan());

            // TextUtils.concat keeps the span on the suffix; String concatenation would drop the
            // superscript.
            rank.setText(TextUtils.concat(model.getDisplayRank().toString(), ordinalSuffix));

            // The rank is unboxed for this comparison, so its value is compared, not its identity.
            if(model.getDisplayRank() == 1) {
                rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_rank_text_color));
                name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_name_text_color));
                scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_points_text_color));
            } else {
                // The signed-in user differs from other ranked rows only in rank colour; name and
                // score use the general colour in both cases.
                if(player.getUserId() == Preferences.getInstance().getUserId()) {
                    rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_user_text_rank_color));
                    name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                    scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                } else {
                    rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_rank_text_color));
                    name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                    scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                }
            }
        }
    }

    /**
     * Stored for the invite click handler, which checks it for null before calling it.
     */
    public void setInviteBuddyListener(NewLeaderboardsFragment.InviteBuddyListener listener) {
        this.inviteBuddyListener = listener;
    }

}
