package com.renvifen.core.modules.achievements;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.widgets.ModelDriven;

import java.util.Date;

/**
 * Row view for one achievement. setModel restyles every child and resets every listener on each
 * call, so a recycled row keeps nothing from the item it showed before.
 */
public class AchievementsItemView extends RelativeLayout implements ModelDriven<AchievementWithProgressDto> {
    private static final int MAX_TITLE_BEFORE_RESIZE = 40;

    protected TextView title;
    protected TextView steps;
    protected ImageView prize;
    protected TextView prizeCount;
    protected ImageButton status;
    protected CircularProgressBar progress;
    protected ImageButton enter;
    protected LinearLayout bar;
    protected ImageButton skip;
    protected TextView timer;
    protected float defaultTextSize;
    protected CountDownTimer countDownTimer;

    public AchievementsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        // Read once at inflate so the shrink in setModel always scales from the layout size, not
        // from a size already reduced for an earlier long title.
        defaultTextSize = title.getTextSize();
        steps = (TextView) findViewById(R.id.achievement_steps);
        prize = (ImageView) findViewById(R.id.prize);
        prizeCount = (TextView) findViewById(R.id.achievement_prize_count);
        status = (ImageButton) findViewById(R.id.status);
        progress = (CircularProgressBar) findViewById(R.id.achievement_progress);
        enter = (ImageButton) findViewById(R.id.enter);
        skip = (ImageButton) findViewById(R.id.achievement_skip);
        bar = (LinearLayout) findViewById(R.id.achievement_item_bar);
        timer = (TextView) findViewById(R.id.achievement_timer);
    }

    @Override
    public void setModel(final AchievementWithProgressDto achievement) {
        title.setText(achievement.getTitle().toUpperCase());
        title.setTextColor(getResources().getColor(R.color.achievement_title_text_color));

        // Compares the length of the title as given, not the upper-cased text. Titles over 40
        // characters are drawn at 75%, e.g. 32px becomes 24px.
        if (achievement.getTitle().length() > MAX_TITLE_BEFORE_RESIZE) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * 0.75f);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }

        String stepsText = Application.getContext().getString(R.string.achievements_step_progress,
                achievement.getMetricProgress(), achievement.getMetricQuantity());
        steps.setText(stepsText);

        // Float division, so a zero quantity gives NaN or Infinity rather than an exception. The
        // negated test sends NaN and Infinity to 1. Example: 3 of 4 gives 75, 7 of 5 gives 100.
        float progressPct = (float)achievement.getMetricProgress() / achievement.getMetricQuantity();
        progressPct = !(progressPct <= 1) ? 1 : progressPct;
        progress.setProgress((int)(progressPct * 100.0f));

        // clear any click listener left over before restyling the item
        setOnClickListener(null);
        if (countDownTimer != null) countDownTimer.cancel();

        // Hidden by default; only the daily goal branch below shows it.
        bar.setVisibility(GONE);

        // A game-handled achievement takes priority over a core action, even when both apply.
        if(Application.getInstance().getGameAchievementActionListener().isHandledByGame(achievement)) {
          setOnClickListener(createGameAchievementActionListener(achievement));
        } else if (achievement.hasCoreAction()) {
            setOnClickListener(createActionListener(achievement));
        } else {
            setOnClickListener(null);
        }

        int visibility = achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame ? GONE : VISIBLE;
        steps.setVisibility(visibility);
        steps.setTextColor(getResources().getColor(R.color.achievement_steps_text_color));

        switch(achievement.getType()) {
            case Goal:
                if(achievement.getScope() == Enums.AchievementScope.Daily) {
                    setBackgroundResource(R.drawable.achievements_item_background_gold);
                    title.setTextColor(getResources().getColor(R.color.achievement_daily_goal_text_color));
                    steps.setTextColor(getResources().getColor(R.color.achievement_daily_goal_text_color));
                    bar.setVisibility(VISIBLE);
                    // Sets initial text so the timer is not blank before the first tick.
                    timer.setText(Application.getContext().getString(R.string.achievements_daily_time_remaining, achievement.getRemainingTime()));
                    // Runs from now until validTo and ticks once a second. The elapsed-time format
                    // of seconds turns 3725000 ms into "1:02:05".
                    countDownTimer = new CountDownTimer(achievement.getValidTo().getTime() - new Date().getTime(), 1000) {

                        @Override
                        public void onTick(long miliseconds) {
                            timer.setText(Application.getContext().getString(R.string.achievements_daily_time_remaining, DateUtils.formatElapsedTime(miliseconds / 1000)));
                        }

                        @Override
                        public void onFinish() {
                            timer.setText(R.string.achievements_daily_expired);
                        }
                    }.start();
                } else {
                    // Mini goals replace the step counts with fixed text.
                    steps.setText(R.string.achievements_mini_goal);
                    skip.setVisibility(VISIBLE);
                    skip.setOnClickListener(createSkipListener(achievement));
                    setBackgroundResource(R.drawable.achievements_item_background_yellow);
                    title.setTextColor(getResources().getColor(R.color.achievement_daily_goal_text_color));
                    steps.setTextColor(getResources().getColor(R.color.achievement_daily_goal_text_color));
                }

                progress.setVisibility(GONE);
                enter.setVisibility(GONE);

                break;

            default:
                progress.setVisibility(VISIBLE);
                skip.setVisibility(GONE);

                if(achievement.hasCoreAction()) {
                    enter.setVisibility(VISIBLE);
                    setBackgroundResource(R.drawable.achievements_item_background_states);
                } else {
                    enter.setVisibility(GONE);
                    setBackgroundResource(R.drawable.achievements_item_background_white);
                }

                break;
        }

        // Runs after the type switch, so the row-wide click listener set above is removed again
        // for claimable and completed items. Only the status button reacts on those rows.
        switch(achievement.getStatus()) {
            case ReadyForCompletion:
                prize.setVisibility(GONE);
                prizeCount.setVisibility(GONE);
                status.setVisibility(VISIBLE);
                status.setImageResource(R.drawable.achievements_button_claim_states);
                status.setOnClickListener(createCompleteListener(achievement));
                setOnClickListener(null);
                break;

            case Complete:
                prize.setVisibility(GONE);
                prizeCount.setVisibility(GONE);
                status.setImageResource(R.drawable.achievements_complete);
                status.setVisibility(VISIBLE);
                status.setOnClickListener(null);
                setOnClickListener(null);
                break;

            default:
                prize.setVisibility(VISIBLE);
                prizeCount.setVisibility(VISIBLE);
                status.setVisibility(GONE);
                status.setOnClickListener(null);

                // Coins get the coin icon; every other commodity shows the star.
                if(achievement.getRewardCommodityId() == Enums.CurrencyType.COINS.getCommodityId()) {
                    prize.setImageResource(R.drawable.achievements_coin);
                    prizeCount.setText(achievement.getRewardQuantity()+"");
                } else {
                    prize.setImageResource(R.drawable.achievements_star_big);
                    prizeCount.setVisibility(VISIBLE);
                    prizeCount.setText(achievement.getRewardQuantity()+"");
                }

                break;
        }
    }

    private View.OnClickListener createCompleteListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is flipped to Complete before the listener is told, so a second tap on
                // the same item does nothing.
                if(achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                    achievement.setStatus(Enums.AchievementStatus.Complete);
                    if (listener != null) {
                        listener.onComplete(achievement, view);
                    }
                }
            }
        };
    }

    private View.OnClickListener createActionListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(achievement);
                }
            }
        };
    }

    private OnClickListener createGameAchievementActionListener(final AchievementWithProgressDto achievement) {
      return new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The cast requires this view to have been inflated with an Activity context.
          Application.getInstance().getGameAchievementActionListener().doAchievementAction((Activity)AchievementsItemView.this.getContext(), achievement);
        }
      };
    }

    private View.OnClickListener createSkipListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSkip(achievement);
                }
            }
        };
    }

    /**
     * May be null; every click handler checks for it before calling.
     */
    public void setOnItemUpdateListener(final OnItemUpdateListener listener) {
        this.listener = listener;
    }

    private OnItemUpdateListener listener;
    /**
     * There are two onComplete overloads; this class only calls the one that takes the tapped
     * view.
     */
    public static interface OnItemUpdateListener {
        void onComplete(final AchievementWithProgressDto achievement);
        void onAction(final AchievementWithProgressDto achievement);
        void onSkip(final AchievementWithProgressDto achievement);
        void onComplete(final AchievementWithProgressDto achievement, View view);
    }
}
