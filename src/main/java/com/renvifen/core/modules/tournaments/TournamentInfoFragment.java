/*
 * Shows the current tournament's name, the player's high score, the score and prize for each prize
 * tier, an enter button with a countdown, and buttons for help, leaderboards, the player's
 * tournaments and stats. onCreateView caches every view, then onViewCreated wires the clicks and
 * draws once from TournamentController. While the fragment is resumed, a java.util.Timer redraws
 * everything every second on the UI thread, and onPause cancels it. setupTournamentUI stores the
 * tournament in currentTournament, which updateEnter then reads to choose the enter state and
 * countdown text.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TournamentInfoFragment extends BaseFragment
{
    private ImageButton helpImageButton;

    // views
    private TextView tournamentTitleTextView;
    private TextView countdownTextView;
    private TextView playerHighScoreTextView;
    private TextView winnerScoreTextView;
    private TextView winnerPrizeTextView;
    private TextView circleScoreTextView;
    private TextView circlePrizeTextView;
    private TextView hmScoreTextView;
    private TextView hmPrizeTextView;
    private View enterImageButton;
    private ImageView enterPlusIcon;
    private TextView enterTextView;

    private View globalLeaderboardButton;
    private View buddiesLeaderboardButton;
    private View myTournamentsButton;
    private View myStatsButton;

    /**
     * It is read again on every refresh, so the screen follows whatever the controller holds at
     * that second.
     */
    private TournamentController tournamentController = TournamentController.getInstance();
    /**
     * Written by setupTournamentUI and read by updateEnter; it is reloaded each tick, so it
     * becomes null once the controller has no current tournament.
     */
    private TournamentDto currentTournament;
    /**
     * Non-null only between setupTimer and clearTimer, that is, while the fragment is resumed.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.tournament_info_fragment, null);
        this.helpImageButton = (ImageButton) rootView.findViewById(R.id.helpImageButton);
        this.tournamentTitleTextView = (TextView) rootView.findViewById(R.id.tournamentTitleTextView);
        this.playerHighScoreTextView = (TextView) rootView.findViewById(R.id.playerHighScoreTextView);
        this.winnerScoreTextView = (TextView) rootView.findViewById(R.id.winnerScoreTextView);
        this.winnerPrizeTextView = (TextView) rootView.findViewById(R.id.winnerPrizeTextView);
        this.circleScoreTextView = (TextView) rootView.findViewById(R.id.circleScoreTextView);
        this.circlePrizeTextView = (TextView) rootView.findViewById(R.id.circlePrizeTextView);
        this.hmScoreTextView = (TextView) rootView.findViewById(R.id.hmScoreTextView);
        this.hmPrizeTextView = (TextView) rootView.findViewById(R.id.hmPrizeTextView);
        this.enterImageButton = rootView.findViewById(R.id.enterImageButton);
        this.enterPlusIcon = (ImageView)rootView.findViewById(R.id.enterPlusIcon);
        this.enterTextView = (TextView) rootView.findViewById(R.id.enterTextView);
        this.countdownTextView = (TextView) rootView.findViewById(R.id.countdownTextView);

        this.globalLeaderboardButton = rootView.findViewById(R.id.globalLeaderboardButton);
        this.buddiesLeaderboardButton = rootView.findViewById(R.id.buddiesLeaderboardButton);
        this.myTournamentsButton = rootView.findViewById(R.id.myTournamentsButton);
        this.myStatsButton = rootView.findViewById(R.id.myStatsButton);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setOnClickListeners();
        // Draws once right away, because the timer's first tick comes only one second after
        // onResume.
        setupTournamentUI();
    }

    private void setOnClickListeners()
    {
        helpImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intents.Builder builder = new Intents.Builder("help.VIEW");
                startActivity(builder.toIntent());
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        enterImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final FragmentActivity activity = getActivity();
                // The host must be a BaseActivity or this cast throws; entering is left to the
                // controller, tagged with the TournamentStandings start context.
                TournamentController.getInstance().enterTournament((BaseActivity) activity, Enums.StartContext.TournamentStandings);
            }
        });

        globalLeaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, even when there is no current tournament and
                // nothing opens.
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_leaderboards);
                TournamentDto currentTournament = TournamentController.getInstance().getCurrentTournament();
                if (currentTournament != null)
                {
                    Intents.Builder builder = new Intents.Builder("leaderboards.VIEW");
                    // Both leaderboard buttons open the same screen and differ only in this extra:
                    // 0 here, 1 for the buddies button.
                    builder.add("leaderboards.leaderboard", 0);
                    startActivity(builder.toIntent());
                    getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
                }
            }
        });

        buddiesLeaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the same event as the global button, so analytics cannot tell the two taps
                // apart.
                Application.getAnalytics().log(Analytics.TOURNAMENT_standings_leaderboards);
                TournamentDto currentTournament = TournamentController.getInstance().getCurrentTournament();
                if (currentTournament != null)
                {
                    Intents.Builder builder = new Intents.Builder("leaderboards.VIEW");
                    builder.add("leaderboards.leaderboard", 1);
                    startActivity(builder.toIntent());
                    getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
                }
            }
        });

        myTournamentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.Builder builder = new Intents.Builder("myTournaments.VIEW");
                startActivity(builder.toIntent());
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        myStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.Builder builder = new Intents.Builder("stats.VIEW");
                startActivity(builder.toIntent());
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });
    }

    @Override
    public void onPause()
    {
        // After cancel no further ticks run, but a refresh already posted to the UI thread may
        // still execute.
        clearTimer();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Restarts the one-second refresh each time the fragment comes back to the foreground.
        setupTimer();
        super.onResume();
    }

    private void setupTimer()
    {
        // Any earlier timer is cancelled first, so repeated calls never leave two timers running.
        clearTimer();

        timer = new Timer();
        // Fixed-delay schedule: first run after 1000 ms, then every 1000 ms. The task runs on the
        // timer's own thread, so it only posts the refresh to the UI thread.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // getActivity returns null once the fragment is detached, and that tick then skips
                // the refresh.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setupTournamentUI();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    private void clearTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void setupTournamentUI()
    {
        // Read again on every call, so a tournament that starts or ends while the screen is open
        // shows up on the next tick.
        currentTournament = this.tournamentController.getCurrentTournament();
        if (currentTournament != null)
        {
            tournamentTitleTextView.setText(currentTournament.getName());
            
            // Requires getStandings to be non-null whenever a current tournament exists.
            StandingsDto standingsDto = currentTournament.getStandings();
            int score = standingsDto.getPlayerHighScore();
            // A high score of 0 counts as not entered and shows the not-entered text; any other
            // value, such as 1250, shows as "1250".
            playerHighScoreTextView.setText((score == 0) ? Application.getContext().getString(R.string.tournament_not_entered) : score + "");
            
            score = standingsDto.getGrandPrizeScore();
            winnerScoreTextView.setText(score + "");
            int prize = currentTournament.getGrandPrize();
            winnerPrizeTextView.setText(prize + "");
            
            score = standingsDto.getPlaceScore();
            circleScoreTextView.setText(score + "");
            prize = currentTournament.getPlacePrize();
            circlePrizeTextView.setText(prize + "");
            
            score = standingsDto.getHonorableMentionScore();
            hmScoreTextView.setText(score + "");
            prize = currentTournament.getHonorableMentionPrize();
            hmPrizeTextView.setText(prize + "");
        }
        else
        {
            // With no current tournament, every score and prize shows "-" so no values linger from
            // the previous tick.
            tournamentTitleTextView.setText(R.string.tournament_no_current_tournament);
            playerHighScoreTextView.setText(R.string.tournament_not_entered);
            winnerScoreTextView.setText("-");
            winnerPrizeTextView.setText("-");
            circleScoreTextView.setText("-");
            circlePrizeTextView.setText("-");
            hmScoreTextView.setText("-");
            hmPrizeTextView.setText("-");
        }
        // Runs in both branches and relies on currentTournament having just been set above.
        updateEnter();
    }
    
    private void updateEnter()
    {
    	Date now = new Date();
        // Entry is open only if the tournament allows it and now is strictly after its start and
        // strictly before its last entry. At the exact last-entry instant the button is disabled.
        if ( (currentTournament != null) && currentTournament.isEnterable() && currentTournament.getStart().before(now) && now.before(currentTournament.getLastEntry()) )
        {
            setEnterImageButtonEnabled(true);
            Date lastEntryDate = currentTournament.getLastEntry();
            // Whole seconds, rounded down by integer division: 90500 ms gives 90, which
            // formatElapsedTime shows as 01:30.
            long secondsLeft = (lastEntryDate.getTime() - now.getTime())/1000;
            countdownTextView.setText(String.format("Last entry in %s", DateUtils.formatElapsedTime(secondsLeft)));
        }
        else
        {
            setEnterImageButtonEnabled(false);
            // When entry is closed, the countdown switches to the next enterable tournament from
            // the controller.
            TournamentDto nextEnterableTournament = this.tournamentController.getNextEnterableTournament();
	        if (nextEnterableTournament != null)
	        {
	            // Counts down to that tournament's start rather than its last entry; 3661 seconds
	            // shows as 1:01:01.
	            long secondsLeft = (nextEnterableTournament.getStart().getTime() - now.getTime())/1000;
	            countdownTextView.setText(String.format("Next tournament in %s", DateUtils.formatElapsedTime(secondsLeft)));
	        }
	        else
	        {
	            // With neither an open nor an upcoming enterable tournament, the generic soon text
	            // is shown.
	            countdownTextView.setText(R.string.tournament_soon);
	        }
        }
    }

    /**
     * Keeps the button's enabled state, icon and label in step; the two labels are fixed English
     * strings rather than resources.
     */
    private void setEnterImageButtonEnabled(boolean enabled){
        this.enterImageButton.setEnabled(enabled);
        if(enabled){
            this.enterPlusIcon.setImageResource(R.drawable.enter_plus_icon);
            this.enterTextView.setText("ENTER NOW!");
        } else {
            this.enterPlusIcon.setImageResource(R.drawable.enter_plus_icon_disabled);
            this.enterTextView.setText("COMING SOON");
        }
    }

    /**
     * Does nothing, because the display reloads from the controller on the next timer tick while
     * the fragment is resumed.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
    }
}
