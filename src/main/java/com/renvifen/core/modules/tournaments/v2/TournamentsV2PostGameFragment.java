/*
 * Builds the post-game summary for a tournament game. It finds the finished game by the "game.id"
 * intent extra in the games list, fetches its tournament from TournamentController, then fills in
 * the score, best score, prize category and three prize sections. onCreateView caches the views.
 * onViewCreated shows a spinner and requests the games, a match triggers loadTournament, and its
 * callback posts populateViews to the UI thread. A failure at either step shows a toast and
 * finishes the activity.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TournamentsV2PostGameFragment extends BaseFragment {

    private LevelBadgeImageView levelBadgeImageView;
    private TextView youScored;
    private TextView youBestScore;
    private TextView qualifiedFor;
    private TournamentsV2PostGameSection firstPlaceSection;
    private TournamentsV2PostGameSection winnersCircleSection;
    private TournamentsV2PostGameSection honorableMentionSection;
    private View enterAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_v2_post_game_fragment, null);

        levelBadgeImageView = (LevelBadgeImageView) root.findViewById(R.id.levelBadgeImageView);
        youScored = (TextView) root.findViewById(R.id.youScored);
        youBestScore = (TextView) root.findViewById(R.id.youBestScore);
        qualifiedFor = (TextView) root.findViewById(R.id.qualifiedFor);
        firstPlaceSection = (TournamentsV2PostGameSection) root.findViewById(R.id.firstPlaceSection);
        winnersCircleSection = (TournamentsV2PostGameSection) root.findViewById(R.id.winnersCircleSection);
        honorableMentionSection = (TournamentsV2PostGameSection) root.findViewById(R.id.honorableMentionSection);
        enterAgain = root.findViewById(R.id.enterAgain);

        return root;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment may already be detached; without an activity there is no intent to read the
        // game id from.
        if(getActivity() == null) return;
        // The game to summarise is named by the hosting activity's intent; the extra key is
        // "game.id".
        final String gameId = getActivity().getIntent().getStringExtra("game.id");
        SpinnerHelper.showSpinner(getActivity());
        // Only the fresh list is used; cached results are ignored. Every summary with a matching
        // id starts a tournament load. If nothing matches, the spinner is hidden and the views
        // keep their layout defaults.
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
            @Override
            public void onGetGames(List<GenericGameSummary> list) {
                for(final GenericGameSummary model : list) {
                    if(model.getGameId().equals(gameId)){
                        loadTournament(model);
                    }
                }
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onFailure() {
                hideSpinner();
                // Checked after hiding the spinner, because the callback can arrive after the
                // fragment has left its activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.tournament_having_some_problems, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> list) {}
        });
    }

    private void loadTournament(final GenericGameSummary model) {
        // A null tournament in onReceive means the load failed.
        TournamentController.getInstance().getRemoteTournamentById(model.getTournamentId(), new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(final TournamentDto remoteTournament) {
                // The spinner is hidden before any check, so it goes away on success, on failure
                // and when the activity is gone.
                SpinnerHelper.hideSpinner();
                if(remoteTournament == null) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    if (getActivity() == null) return;
                    // populateViews touches views, so it is posted to the UI thread; runOnUiThread
                    // runs it at once if the caller is already on that thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateViews(model, remoteTournament);
                        }
                    });
                }
            }
        });
    }

    private void populateViews(GenericGameSummary summary, TournamentDto remoteTournament) {
        levelBadgeImageView.setLevel(remoteTournament.getLevel());

        // A default-locale DecimalFormat with grouping: in a US locale, 12345 is shown as
        // "12,345".
        NumberFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        youScored.setText(formatter.format(summary.getPlayer1Score())+"");
        youBestScore.setText(formatter.format(remoteTournament.getStandings().getPlayerHighScore())+"");

        // The qualifying label comes from the prize category that TournamentPrizeCategory picks
        // for this tournament.
        qualifiedFor.setText(TournamentPrizeCategory.getTournamentPrizeCategoryForTournament(remoteTournament).getText());

        // Each section gets a title resource, the score threshold from the standings, and the
        // prize list for that tier.
        firstPlaceSection.populate(R.string.tournaments_v2_post_game_first_place, remoteTournament.getStandings().getGrandPrizeScore(), remoteTournament.getGrandPrizes());
        winnersCircleSection.populate(R.string.tournaments_v2_post_game_winners_circle, remoteTournament.getStandings().getPlaceScore(), remoteTournament.getPlacePrizes());
        honorableMentionSection.populate(R.string.tournaments_v2_post_game_honorable_mention, remoteTournament.getStandings().getHonorableMentionScore(), remoteTournament.getHonorableMentionPrizes());

        // The button gets its listener only after data is shown, so it does nothing until the
        // tournament has loaded.
        enterAgain.setOnClickListener(enterListener);
    }


    /**
     * Analytics are logged only when there is a current tournament, with price 0 when it has no
     * entry cost, but entering is attempted either way. The cast needs the host activity to be a
     * BaseActivity.
     */
    private final View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TournamentDto tournament = TournamentController.getInstance().getCurrentTournament();
            if (tournament != null) {
                final Params params =
                    new Params().put("price", (tournament.getMyEntryCost() == null) ? 0 : tournament.getMyEntryCost().getQuantity());
                Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_enter, params);
            }
            TournamentController.getInstance().enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentPostGame);
        }
    };

    /**
     * New intents are ignored; the screen keeps the data loaded from the first intent.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
