/*
 * Shows the result of a finished tournament game: the player's score, the best scores, the prize
 * tier reached and the prize amount. A game id arriving by intent is cached and the game list is
 * fetched from GameDataSource. The matching summary is kept, and its tournament is loaded by id
 * through TournamentController. Only then does setup fill the views on the UI thread and attach
 * the enter and leaderboard listeners. A spinner covers the loading, and a scratcher is fetched
 * and shown alongside when ScratcherManager asks for one.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

public class PostGameFragment extends BaseFragment {

    private TextView title;
    private TextView yourScore;
    private TextView qualifiedFor;
    private TextView currentFirstScore;
    private TextView currentFirstTitle;
    private TextView firstPrize;
    private TextView currentScore;
    private TextView currentPrize;
    private ImageButton enter;
    private ImageButton leaderboards;
    private GenericGameSummary summary;
    private TournamentController controller = TournamentController.getInstance();
    private TournamentDto tournament;
    /**
     * Game id from the last postGame.VIEW intent; intents with any other action reuse it, so they
     * reload the same game.
     */
    private String cachedGameId;

    @Override
    public void onNewIntent(Intent intent) {
        String gameId;
        // Only a postGame.VIEW intent replaces the cached id.
        if (Intents.isTargetAction(intent, "postGame.VIEW")) {
            cachedGameId = intent.getStringExtra("game.id");
        }
        gameId = cachedGameId;
        showSpinner();
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
            @Override
            public void onGetGames(List<GenericGameSummary> genericGameSummaries) {
                // Each summary whose id matches is kept and its tournament loaded; with no match,
                // the spinner is hidden and the views stay empty.
                for (GenericGameSummary gameSummary : genericGameSummaries) {
                    if (gameSummary.getGameId().equals(gameId)) {
                        summary = gameSummary;
                        loadTournament();
                    }
                }
                // Hidden on both the match and no-match paths; onReceive in loadTournament hides
                // it again when its response arrives.
                BaseFragment.hideSpinner();
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> cachedGameSummaries) {
                // Do Nothing
            }

            @Override
            public void onFailure() {
                // On failure the screen cannot be filled, so an error toast is shown and the
                // hosting activity is finished.
                BaseFragment.hideSpinner();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.tournament_having_some_problems, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        });

        ScratcherManager manager = ScratcherManager.getInstance();
        // The scratcher is fetched independently of the game lookup, under the Tournament source
        // name; a missing activity skips it silently.
        if (manager.shouldShowScratcher()) {
            try {
                manager.fetchAndShow(getCheckedActivity(), getCheckedActivity().getPurchasingManager(), "Tournament");
            } catch (FragmentException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; they stay empty until setup runs after the tournament is
        // loaded.
        View v = inflater.inflate(R.layout.tournaments_post_game_fragment, null);
        title = (TextView) v.findViewById(R.id.title);
        yourScore = (TextView) v.findViewById(R.id.yourScore);
        qualifiedFor = (TextView) v.findViewById(R.id.qualifiedFor);
        currentFirstScore = (TextView) v.findViewById(R.id.currentFirstScore);
        currentFirstTitle = (TextView) v.findViewById(R.id.currentFirstTitle);
        firstPrize = (TextView) v.findViewById(R.id.firstPrize);
        currentScore = (TextView) v.findViewById(R.id.currentScore);
        currentPrize = (TextView) v.findViewById(R.id.currentPrize);
        enter = (ImageButton) v.findViewById(R.id.enter);
        leaderboards = (ImageButton) v.findViewById(R.id.leaderboards);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the launch intent and the activity's own intent are passed through onNewIntent, and
        // each call starts its own fetch.
        if (launchIntent != null) onNewIntent(launchIntent);
        if (getActivity() != null && getActivity().getIntent() != null) onNewIntent(getActivity().getIntent());
    }

    private void loadTournament() {
        // Fetched remotely by the summary's tournament id; onReceive gets null when the tournament
        // could not be loaded.
        controller.getRemoteTournamentById(summary.getTournamentId(), new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(TournamentDto dto) {
                BaseFragment.hideSpinner();
                if (dto == null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                        // On large tablets the activity stays open after the error; elsewhere it
                        // is finished.
                        if (!Config.isLargeTablet()) getActivity().finish();
                    }
                } else {
                    tournament = dto;
                    if (getActivity() != null) {
                        // Views are filled through runOnUiThread rather than directly in the
                        // callback, and only while the fragment still has an activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setup();
                            }
                        });
                    }
                }
            }
        });
    }

    private void setup() {
        // Both summary and tournament must be set before this runs, which loadTournament ensures.
        final int finalScore = summary.getPlayer1Score();
        yourScore.setText(finalScore + "");

        int overallTopScore = tournament.getStandings().getGrandPrizeScore();
        // highest is the player's best including this game, and overallTopScore raises the grand
        // prize score to at least that. For example, a game of 1800 with a previous best of 900
        // and a grand prize score of 1500 gives 1800 for both, so the first-place title names the
        // player.
        int highest = Math.max(finalScore, tournament.getStandings().getPlayerHighScore());
        overallTopScore = Math.max(overallTopScore, highest);
        if (highest == overallTopScore) {
            currentFirstTitle.setText(R.string.tournament_current_first_place_you);
        }

        // For an expired tournament the enter button is hidden and the first-place title is set to
        // the plain text, overriding the player-specific title set above.
        if (tournament.isExpired()) {
            enter.setVisibility(View.GONE);
            currentFirstTitle.setText(R.string.tournament_first_place);
        } else {
            title.setText(R.string.tournament_you_can_do_better);
            title.setBackgroundResource(R.drawable.tournaments_post_game_row_background);
        }
        title.setVisibility(View.VISIBLE);

        currentScore.setText(Application.getContext().getString(R.string.tournament_point_count, highest));
        currentFirstScore.setText(Application.getContext().getString(R.string.tournament_point_count, overallTopScore));

        // The currency name is looked up for the grand prize amount and capitalized for the
        // first-prize line.
        String capitalizedCurrency = StringUtils.capitalize(Config.CURRENCY.getName(tournament.getGrandPrize()));
        firstPrize.setText(Application.getContext().getString(tournament.isExpired() ? R.string.tournament_mention_first_prize : R.string.tournament_win_first_prize, tournament.getGrandPrize(), capitalizedCurrency));

        // Qualified For
        String qualifiedForString = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_you_won : R.string.tournament_you_are_qualified_for);
        int winAmount = 0;
        String winName = null;
        StandingsDto standings = tournament.getStandings();
        // Tiers are checked from highest to lowest against the standings thresholds, not
        // overallTopScore. With thresholds of 1500, 1000 and 500, a best of 1200 reaches the
        // winner circle and its place prize; below 500 no tier is set and winAmount stays 0.
        if (highest >= standings.getGrandPrizeScore()) {
            winName =  Application.getContext().getString(R.string.tournament_prize_grand);
            winAmount = tournament.getGrandPrize();
        } else if (highest >= standings.getPlaceScore()) {
            winName =  Application.getContext().getString(R.string.tournament_prize_winner_circle);
            winAmount = tournament.getPlacePrize();
        } else if (highest >= standings.getHonorableMentionScore()) {
            winName =  Application.getContext().getString(R.string.tournament_prize_honorable_mention);
            winAmount = tournament.getHonorableMentionPrize();
        }
        // A player with no recorded high score and a summary status of 7 gets no tier, whatever
        // this game scored.
        if (standings.getPlayerHighScore() == 0 && summary.getStatus() == 7) {
            winAmount =  0;
            winName = null;
        }
        if (winName != null) {
            // The tier name fills the placeholder of the won or qualified-for text, which is
            // chosen by expiry.
            qualifiedFor.setText(String.format(qualifiedForString, winName));
        } else {
            qualifiedFor.setText(tournament.isExpired() ? R.string.tournament_did_not_win_prize : R.string.tournament_are_not_qualified_for_prize);
        }
        qualifiedFor.setVisibility(View.VISIBLE);

        // Current Prize
        String currentPrizeText = Application.getContext().getString(tournament.isExpired() ? R.string.tournament_you_won_quantity : R.string.tournament_you_could_win);
        // A tier whose prize is 0 also falls back to the try-again text.
        if (winAmount > 0) {
            currentPrize.setText(String.format(currentPrizeText, winAmount, Config.CURRENCY.getName(winAmount)));
        } else {
            currentPrize.setText(R.string.tournament_try_again);
        }

        // Listeners are attached only after the data is loaded, so taps before then do nothing.
        enter.setOnClickListener(enterListener);
        leaderboards.setOnClickListener(leaderboardsListener);
    }

    /**
     * Logs the entry price of the controller's current tournament, not the one loaded for this
     * game, with a missing entry cost logged as 0; it then enters through the controller with the
     * post-game start context.
     */
    private final View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TournamentDto tournament = TournamentController.getInstance().getCurrentTournament();
            if (tournament != null) {
                Params params = new Params().put("price", tournament.getMyEntryCost() == null ? 0 : tournament.getMyEntryCost().getQuantity());
                Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_enter, params);
            }
            // enterTournament is called whether or not the analytics event was logged.
            controller.enterTournament(((BaseActivity) getActivity()), Enums.StartContext.TournamentPostGame);
        }
    };
    /**
     * Opens the tabbed tournament view on its leaderboard, for the tournament loaded for this
     * game.
     */
    private final View.OnClickListener leaderboardsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_leaders);
            Intents.Builder builder = new Intents.Builder("tournamentV2Tabbed.VIEW");
            builder.add("tournament.id", tournament.getId());
            builder.add("tournament.show.leaderboard", true);
            getActivity().startActivity(builder.toIntent());
        }
    };

}
