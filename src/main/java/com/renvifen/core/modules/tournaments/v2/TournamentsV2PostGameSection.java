/*
 * Shows one prize tier of the post-game screen: a title, a grouped score and the list of prizes.
 * populate looks up its children on each call, so it must be called after they are inflated. Prize
 * commodities are mapped into key and quantity pairs for the list view.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.functional.FP;
import com.renvifen.core.R;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TournamentsV2PostGameSection extends LinearLayout {

    private TextView sectionTitle;
    private TextView sectionScore;

    private StoreCommodityQuantityPairListView storeCommodityQuantityPairListView;

    public TournamentsV2PostGameSection(Context context) {
        super(context);
    }

    public TournamentsV2PostGameSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The score is shown with locale grouping; in a US locale, 2500 becomes "2,500".
     */
    public void populate(int sectionTitleResourceId, int score, List<TournamentCommodity> models) {
        sectionTitle = (TextView) findViewById(R.id.sectionTitle);
        sectionScore = (TextView) findViewById(R.id.sectionScore);
        storeCommodityQuantityPairListView = (StoreCommodityQuantityPairListView) findViewById(R.id.storeCommodityQuantityPairListView);

        sectionTitle.setText(sectionTitleResourceId);
        NumberFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        sectionScore.setText(formatter.format(score)+"");

        // The layout style is set before the list is handed over, and each TournamentCommodity is
        // converted by TournamentCommodity.GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION.
        storeCommodityQuantityPairListView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_X);
        storeCommodityQuantityPairListView.setCommodityKeyQuantityPairList(FP.map(TournamentCommodity.GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION, models));
    }
}
