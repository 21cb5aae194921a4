/*
 * A list row that shows one past tournament result: title, end date, final rank, max score, prize
 * and icon. Child views are looked up once in onFinishInflate, so setModel can run only after
 * inflation. setModel fills those views from the history record and installs a click handler that
 * passes the tournament id to the leaderboard listener. The handler reads the listener field at
 * click time, so the listener may be set before or after setModel.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPlayerDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;

import java.text.SimpleDateFormat;

public class TournamentHistoryItemView extends LinearLayout
{
    private TextView title, date, score, rank, prize;
    private ImageView icon;
    private MyTournamentsFragment.ViewLeaderboardListener viewLeaderboardListener;

    /**
     * One instance is shared by every row, and SimpleDateFormat is not thread-safe, so formatting
     * must stay on one thread such as the UI thread.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");

    public TournamentHistoryItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.title = (TextView) findViewById(R.id.title);
        this.date = (TextView) findViewById(R.id.date);
        this.score = (TextView) findViewById(R.id.score);
        this.rank = (TextView) findViewById(R.id.rank);
        this.prize = (TextView) findViewById(R.id.prize);
        this.icon = (ImageView) findViewById(R.id.profilePicture);
    }

    public void setModel(final TournamentHistoryDto model)
    {
        final TournamentDto tournament = model.getTournament();
        TournamentPlayerDto player = model.getPlayer();

        title.setText(tournament.getName());
        date.setText(formatter.format(tournament.getEnd()));
        rank.setText("" + player.getFinalRank());
        score.setText("" + player.getMaxScore());
        // A null prize is shown as "0" instead of the text "null" that string concatenation would
        // give.
        prize.setText((player.getPrizeWon() != null) ? "" + player.getPrizeWon() : "0");

        Avatars.setAvatar(icon, tournament.getIconUrl());

        setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                if (viewLeaderboardListener != null)
                {
                    // A click does nothing when no listener is set or when the configured game is
                    // MINIGOLF.
                    if (Config.GAME != Enums.Games.MINIGOLF)
                        viewLeaderboardListener.view(tournament.getId());
                }
            }
        });
    }

    public void setViewLeaderboardListener(MyTournamentsFragment.ViewLeaderboardListener viewLeaderboardListener)
    {
        this.viewLeaderboardListener = viewLeaderboardListener;
    }
}
