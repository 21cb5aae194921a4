/*
 * Binds one leaderboard row: it shows the rank, avatar, name and score of a LeaderboardEntry, and
 * picks the row background and rank badge. The row is highlighted when the entry's user id equals
 * the id read from Preferences at construction. The badge tier comes from comparing the score with
 * the thresholds in StandingsDto. onFinishInflate must run before setModel, because it looks up
 * the child views that setModel writes to. In the layout editor, setModel only applies placeholder
 * backgrounds.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

public class LeaderboardEntryView extends RelativeLayout {

    private TextView placement;
    private ImageView profilePicture;
    private TextView name;
    private TextView scoreView;
    private long userId;
    private RelativeLayout background;
    private ColorStateList defaultPlacementColors;

    public LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no Preferences, so there userId stays 0.
        if (!isInEditMode())
            userId = Preferences.getInstance().getUserId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        placement = (TextView) findViewById(R.id.placement);
        // These are the inflated text colors, saved so a row that drops to the generic tier can
        // get its original color back after a tier color was set.
        defaultPlacementColors = placement.getTextColors();
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
        name = (TextView) findViewById(R.id.name);
        scoreView = (TextView) findViewById(R.id.score);
        background = this;
    }

    public void setModel(StandingsDto standings, LeaderboardEntry entry) {
        if (isInEditMode()) {
            background.setBackgroundResource(R.drawable.tournaments_leaderboard_player_background);
            placement.setBackgroundResource(R.drawable.leaderboard_badge_generic);
        } else {
            // setBackgroundResource can replace the view's padding with the drawable's padding, so
            // the padding is saved here and restored after the swap.
            int top = background.getPaddingTop();
            int left = background.getPaddingLeft();
            int bottom = background.getPaddingBottom();
            int right = background.getPaddingRight();
            if (entry.getUserId() == userId)
                background.setBackgroundResource(R.drawable.tournaments_leaderboard_device_player_background);
            else
                background.setBackgroundResource(R.drawable.tournaments_leaderboard_player_background);
            background.setPadding(left, top, right, bottom);
            // displayRank wins when present. The concatenation makes the text a String, so setText
            // never reads the number as a resource id.
            placement.setText((entry.getDisplayRank() != null ? entry.getDisplayRank() : entry.getRank()) + "");
            long score = entry.getScore();
            // Without standings only the badge background changes, and the text color stays as it
            // was.
            if (standings == null) {
                placement.setBackgroundResource(R.drawable.leaderboard_badge_generic);
            }
            else if (score >= standings.getGrandPrizeScore()) {
                placement.setBackgroundResource(R.drawable.leaderboard_badge_grand);
                placement.setTextColor(getResources().getColor(R.color.tournament_leaderboard_badge_text_grand));
            } else if (score >= standings.getPlaceScore()) {
                placement.setBackgroundResource(R.drawable.leaderboard_badge_place);
                placement.setTextColor(getResources().getColor(R.color.tournament_leaderboard_badge_text_place));
            } else if (score >= standings.getHonorableMentionScore()) {
                placement.setBackgroundResource(R.drawable.leaderboard_badge_honorable);
                placement.setTextColor(getResources().getColor(R.color.tournament_leaderboard_badge_text_honorable));
            } else {
                placement.setBackgroundResource(R.drawable.leaderboard_badge_generic);
                placement.setTextColor(defaultPlacementColors);
            }

            User player = entry.getPlayer();
            // With no medium picture URL, the avatar falls back to a default image chosen from the
            // user id.
            if (player.getPictureUrlMedium() != null)
                Avatars.setAvatar(profilePicture, player.getPictureUrlMedium(), player.getUserId());
            else
                profilePicture.setImageResource(Avatars.getDefaultAvatarForUserId(player.getUserId()));

            name.setText(player.getDisplayName());
            scoreView.setText(entry.getScore() + "");
        }
    }
}
