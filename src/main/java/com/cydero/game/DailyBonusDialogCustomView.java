/*
 * Builds the vertical body of the daily bonus dialog: a header that shows either a claim prompt or
 * a live countdown, and one DailyBonusDialogRowView per schedule day. The bonus data is read from
 * DailyBonusManager once, in the constructor. The countdown and the click handlers both rely on
 * that stored copy. setOnItemClickListener must be called after construction to make the rows and
 * header claim the bonus and dismiss the dialog. The countdown is cancelled when the view leaves
 * the window.
 */
package com.cydero.game;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.minigolf.free.R;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;
import com.renvifen.core.modules.dailyBonus.DailyBonusManager;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyBonusDialogCustomView extends LinearLayout{

    /**
     * Holds the formatted remaining time built on the most recent timer tick.
     */
    SpannableString time;

    LinearLayout schedule;
    StyleSpan styleSpan ;
    List<DailyBonusDialogRowView> scheduleEntries;
    DailyBonusGetResponse data;
    CountDownTimer timer;

    TextView timeLeft;

    public DailyBonusDialogCustomView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        styleSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
        scheduleEntries = new ArrayList<>();
        // A single copy of the bonus data. It is not fetched again, so readiness checks in the
        // click handlers use this object.
        data = DailyBonusManager.getInstance().getDailyBonusGetData();
        inflate(context, R.layout.daily_bonus_dialog, this);
        schedule = (LinearLayout)findViewById(R.id.daily_bonus_list_schedule);
        timeLeft = (TextView)findViewById(R.id.daily_bonus_timer);

        if(data.isBonusReady()){
            timeLeft.setText(getResources().getText(R.string.daily_bonus_dialog_claim));
        }else{
            if(timer == null){
                // Counts down getTimeUntilReady milliseconds and ticks once per second.
                timer = new CountDownTimer(data.getTimeUntilReady(), TimeUnit.SECONDS.toMillis(1)) {
                    @Override
                    public void onTick(long ms) {
                        // Converts milliseconds to whole seconds before formatting. For example,
                        // 3725000 ms becomes 3725 s, shown as "1:02:05".
                        time = StringUtils.applySpans(DateUtils.formatElapsedTime(ms/1000), styleSpan);
                        // expandTemplate substitutes the formatted time for the ^1 placeholder in
                        // the time-left string.
                        CharSequence spliced = TextUtils.expandTemplate(getResources().getString(R.string.daily_bonus_time_left), time);
                        timeLeft.setText(spliced + "");
                    }
                    @Override
                    public void onFinish() {
                        timeLeft.setText(getResources().getText(R.string.daily_bonus_dialog_claim));
                    }
                }.start();
            }
        }

        // 5 dp is converted to pixels for the current screen density.
        int  padding = Utils.pixelsFromDp(5);
        schedule.setPadding(padding,padding,padding,padding);

        // Each row receives its schedule index, which decides its label, shading and prize.
        for (int i = 0;i<data.getSchedule().size();i++){
            DailyBonusDialogRowView iv = new DailyBonusDialogRowView(context, i);
            scheduleEntries.add(iv);
            schedule.addView(iv);
        }
        // Each row has layout weight 1, so a weight sum equal to the row count splits the height
        // evenly. For example, 7 days give each row 1/7.
        schedule.setWeightSum(scheduleEntries.size());

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Wires nothing, not even the header, when the schedule is empty. Each handler claims only
     * while the stored data says the bonus is ready, and dismisses the dialog either way.
     */
    public void setOnItemClickListener(final Dialog dialog) {
        if (scheduleEntries != null && scheduleEntries.size() > 0) {
            for (DailyBonusDialogRowView dailyBonusDialogRowView :scheduleEntries) {
                dailyBonusDialogRowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.isBonusReady()) DailyBonusManager.getInstance().claim();
                        dialog.dismiss();
                    }
                });
            }
            timeLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.isBonusReady()) DailyBonusManager.getInstance().claim();
                    dialog.dismiss();
                }
            });
        }
    }

}
