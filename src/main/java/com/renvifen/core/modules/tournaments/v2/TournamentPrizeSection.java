/*
 * Draws one prize tier: a category title, a row of overlapping round avatars followed by a "+N"
 * label, a score and the commodity prizes. setData takes a Data holder and sets each part through
 * its own helper, while null clears every part. Avatar size and overlap step come from dimension
 * resources that are read once and cached in static fields shared by all instances. Child views
 * are bound in onFinishInflate, which must come before setData.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.widgets.ItemQuantityPairListView;
import com.renvifen.core.widgets.RoundedCornerImageView;

import java.util.List;

public class TournamentPrizeSection extends LinearLayout {
    private static final String TAG = TournamentPrizeSection.class.getCanonicalName();

    /**
     * Inputs for one tier. The count is shown as "+count" beside the avatars and is separate from
     * the number of avatar URLs.
     */
    public static class Data {
        private TournamentPrizeCategory tournamentPrizeCategory;
        private List<String> avatarUrlList;
        private int count;
        private int score;
        private List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList;

        public Data(
                TournamentPrizeCategory tournamentPrizeCategory,
                List<String> avatarUrlList,
                int count,
                int score,
                List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList
                ) {
            this.tournamentPrizeCategory = tournamentPrizeCategory;
            this.avatarUrlList = avatarUrlList;
            this.count = count;
            this.score = score;
            this.commodityKeyIntegerPairList = commodityKeyIntegerPairList;
        }
    }

    /**
     * Kept so the avatar image views added at runtime can be constructed.
     */
    Context context;
    TextView titleTextView;
    RelativeLayout avatarsRelativeLayout;
    TextView additionalPlayersCountTextView;
    TextView scoreTextView;
    StoreCommodityQuantityPairListView storeCommodityQuantityPairListView;


    public TournamentPrizeSection(Context context) {
        super(context);
        this.context = context;
    }

    public TournamentPrizeSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
        // The prize list uses the BELOW_PLUS style, set once after inflation and kept for every
        // later setData.
        storeCommodityQuantityPairListView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_PLUS);
    }

    private void assignViews() {
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        avatarsRelativeLayout = (RelativeLayout)findViewById(R.id.avatarsRelativeLayout);
        additionalPlayersCountTextView = (TextView)findViewById(R.id.additionalPlayersCountTextView);
        scoreTextView = (TextView)findViewById(R.id.scoreTextView);
        storeCommodityQuantityPairListView = (StoreCommodityQuantityPairListView)findViewById(R.id.storeCommodityQuantityPairListView);
    }

    public void setData(Data data) {
        if(data == null) {
            setNull();
            return;
        }
        setTitleText(data.tournamentPrizeCategory);
        setAvatars(data.avatarUrlList);
        setCount(data.count);
        setScore(data.score);
        setStoreCommodityQuantityPairListView(data.commodityKeyIntegerPairList);
    }

    private void setNull() {
        titleTextView.setText("");
        resetAvatars();
        additionalPlayersCountTextView.setText("");
        scoreTextView.setText("");
        // The prize list view has its child views removed directly rather than being given an
        // empty list.
        storeCommodityQuantityPairListView.removeAllViews();
    }

    private void resetAvatars() {
        // Clears every child of the avatar layout, including the count label when it sits inside
        // that layout; setAvatars adds the label back.
        avatarsRelativeLayout.removeAllViews();
    }

    private void setTitleText(TournamentPrizeCategory tournamentPrizeCategory) {
        String text = tournamentPrizeCategory.getText();
        titleTextView.setText(text);
    }

    private void setAvatars(List<String> avatarUrlList) {
        // Avatars are rebuilt from scratch on each call, so a reused section never keeps earlier
        // avatars.
        resetAvatars();
        final int avatarSideLength = getAvatarSideLength();
        final int avatarIncrement = getAvatarIncrement();
        int marginLeft = 0;
        for (String avatarUrl : avatarUrlList) {
            RoundedCornerImageView roundedCornerImageView = new RoundedCornerImageView(context);
            // Using half the side length as the corner radius turns the square image into a
            // circle; integer division drops the half pixel for odd sizes.
            roundedCornerImageView.setCornerRadius(avatarSideLength / 2);
            Avatars.setAvatar(roundedCornerImageView, avatarUrl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    avatarSideLength,
                    avatarSideLength);
            // Each avatar starts one increment further right, so they overlap when the increment
            // is smaller than the side length. For example, an increment of 20 and three avatars
            // give margins 0, 20 and 40, and the label then starts at 60.
            layoutParams.leftMargin = marginLeft;
            marginLeft += avatarIncrement;
            avatarsRelativeLayout.addView(roundedCornerImageView, layoutParams);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = marginLeft;
        // The label is added after the avatars so it is placed past the last one. With an empty
        // list it starts at margin 0.
        avatarsRelativeLayout.addView(additionalPlayersCountTextView, layoutParams);
    }

    private void setCount(int count) {
        String text;
        // Zero or negative counts hide the label text, while 5 shows as "+5".
        if(count <= 0) {
            text = "";
        } else {
            text = "+" + count;
        }
        additionalPlayersCountTextView.setText(text);
    }

    private void setScore(int score) {
        scoreTextView.setText(StringUtils.formatNumber(score));
    }

    private void setStoreCommodityQuantityPairListView(List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList) {
        storeCommodityQuantityPairListView.setCommodityKeyQuantityPairList(commodityKeyIntegerPairList);
    }

    /**
     * Read lazily from the application context's resources on first use and then reused;
     * getDimension's float is truncated to an int.
     */
    private static Integer avatarSideLength = null;
    private static int getAvatarSideLength() {
        if(avatarSideLength == null) {
            avatarSideLength = getDimension(R.dimen.tournaments_v2_prizes_avatar_sidelength);
        }
        return avatarSideLength;
    }

    /**
     * Same lazy caching as the side length, here for the horizontal step between avatars.
     */
    private static Integer avatarIncrement = null;
    private static int getAvatarIncrement() {
        if(avatarIncrement == null) {
            avatarIncrement = getDimension(R.dimen.tournaments_v2_prizes_avatar_increment);
        }
        return avatarIncrement;
    }

    private static int getDimension(int id) {
        return (int) Application.getContext().getResources().getDimension(id);
    }
}
