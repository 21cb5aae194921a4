/*
 * Renders one past-tournament row: name, prize-category text, level badge, best score and prizes
 * won. Child views are looked up once in onFinishInflate, which must run before setModel. The
 * click listener installed there forwards the tournament id that setModel stores last. The
 * fragment's adapter calls setModel and setListener on every bind, so recycled rows pick up the
 * current entry.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.functional.FP;
import com.renvifen.core.R;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPlayerDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.util.List;

public class TournamentHistoryItemView extends LinearLayout {
    private static final String TAG = TournamentHistoryItemView.class.getCanonicalName();

    private TextView titleTextView;
    private LevelBadgeImageView levelBadgeImageView;
    private TextView bestScoreTextView;
    private TextView rankText;
    private StoreCommodityQuantityPairListView storeCommodityQuantityPairListView;
    private TournamentHistoryFragment.Listener listener;
    private String tournamentId;

    public TournamentHistoryItemView(Context context) {
        super(context);
    }

    public TournamentHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TournamentHistoryFragment.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
    }

    private void assignViews() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        levelBadgeImageView = (LevelBadgeImageView) findViewById(R.id.levelBadgeImageView);
        bestScoreTextView = (TextView) findViewById(R.id.bestScoreTextView);
        rankText = (TextView) findViewById(R.id.rankText);
        storeCommodityQuantityPairListView = (StoreCommodityQuantityPairListView) findViewById(R.id.storeCommodityQuantityPairListView);

        // The listener reads the fields at click time. A row clicked before any setModel passes a
        // null id, and a row without a listener ignores the tap.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onTournamentSelect(tournamentId);
                }
            }
        });
    }

    public void setModel(TournamentHistoryDto model) {
        final TournamentDto tournament = model.getTournament();
        final String tournamentName = tournament.getName();
        titleTextView.setText(tournamentName);

        // The rank line is the text of the prize category that TournamentPrizeCategory derives
        // from the whole tournament.
        rankText.setText(TournamentPrizeCategory.getTournamentPrizeCategoryForTournament(tournament).getText());

        int level = tournament.getLevel();
        levelBadgeImageView.setLevel(level);

        final TournamentPlayerDto player = model.getPlayer();
        int maxScore = player.getMaxScore();
        // Appending to "" turns the score into its plain decimal string with no grouping, so 12500
        // shows as "12500".
        bestScoreTextView.setText(maxScore + "");

        List prizesWon = player.getPrizesWon();
        // FP.partialMap applies TournamentCommodity's pair function to the prizes won, turning
        // them into the commodity key and quantity pairs the list view takes.
        List keyIntegerPairs = FP.partialMap(TournamentCommodity.GET_COMMODITY_KEY_QUANTITY_DROP_NULLS_PAIR_FUNCTION, prizesWon);
        // The layout style is set again on each bind, before the pairs are handed to the list
        // view.
        storeCommodityQuantityPairListView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_X);
        storeCommodityQuantityPairListView.setCommodityKeyQuantityPairList(keyIntegerPairs);

        this.tournamentId = tournament.getId();
    }
}
