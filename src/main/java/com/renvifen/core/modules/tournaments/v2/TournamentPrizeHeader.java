/*
 * Header of the prize screen, showing a result text, the best score formatted by
 * StringUtils.formatNumber and a level badge. Child views are bound in onFinishInflate. setData
 * fills them from a Data holder, and null blanks both texts and shows the badge for level 0.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.R;

public class TournamentPrizeHeader extends LinearLayout {
    private static final String TAG = TournamentPrizeHeader.class.getCanonicalName();

    private TextView resultTextView;
    private TextView bestScoreTextView;
    private LevelBadgeImageView levelBadgeImageView;

    public TournamentPrizeHeader(Context context) {
        super(context);
    }

    public TournamentPrizeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
    }

    private void assignViews() {
        resultTextView = (TextView)findViewById(R.id.resultTextView);
        bestScoreTextView = (TextView)findViewById(R.id.bestScoreTextView);
        levelBadgeImageView = (LevelBadgeImageView)findViewById(R.id.levelBadgeImageView);
    }

    public void setData(Data data) {
        if(data == null) {
            setNull();
            return;
        }
        resultTextView.setText(data.resultText);
        // The score goes through formatNumber here, while the history rows show it as a raw
        // string.
        bestScoreTextView.setText(StringUtils.formatNumber(data.bestScore));
        levelBadgeImageView.setLevel(data.level);
    }

    private void setNull() {
        resultTextView.setText("");
        bestScoreTextView.setText("");
        // Level 0 goes to the badge data source like any other level; no separate empty image is
        // chosen here.
        levelBadgeImageView.setLevel(0);
    }

    /**
     * Plain holder with no setters; the enclosing view reads its private fields directly.
     */
    public static class Data {
        private String resultText;
        private int bestScore;
        private int level;

        public Data(
                String resultText,
                int bestScore,
                int level) {
            this.resultText = resultText;
            this.bestScore = bestScore;
            this.level = level;
        }
    }
}
