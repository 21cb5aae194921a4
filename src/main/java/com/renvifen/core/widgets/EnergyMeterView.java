/*
 * Shows an inventory item's energy level as a bar, a count and a recharge countdown, using child
 * views found by id after inflation. setModel sizes the bar so the item's cap fills 70% of it. Any
 * amount above the cap is drawn as secondary progress that creeps toward the end of the bar. It
 * also starts a CountDownTimer that rewrites the time label every second until the next recharge.
 * Detaching cancels the timer, and reattaching calls setModel again so a fresh timer counts from
 * the current time.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.util.Date;

public class EnergyMeterView extends RelativeLayout implements ModelDriven<InventoryLineItem> {
    private final static String TAG = EnergyMeterView.class.getCanonicalName();
    /**
     * Share of the bar that the cap fills. The rest is room for amounts over the cap.
     */
    private static final float RECHARGEABLE_FRACTION = 0.7f;

    /**
     * These stay null until onFinishInflate finds them. Calling setModel or the hide methods
     * before that throws.
     */
    TextView quantity;
    TextView remainingTime;
    ProgressBar progressBar;
    ImageButton button;
    ImageView energyIcon;

    InventoryLineItem meteredItem;
    CountDownTimer countDownTimer;

    public EnergyMeterView(Context context) {
        super(context);
    }

    public EnergyMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergyMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        quantity = (TextView) findViewById(R.id.main_menu_energy_quantity);
        remainingTime = (TextView) findViewById(R.id.main_menu_energy_remaining_time);
        progressBar = (ProgressBar) findViewById(R.id.main_menu_energy_progress_bar);
        button = (ImageButton) findViewById(R.id.main_menu_energy_more);
        energyIcon = (ImageView) findViewById(R.id.main_menu_energy_icon);

        // The click listener is attached only outside the layout editor.
        if( isInEditMode() ) return; // no further initialization required

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the inner button is passed on as a click on this whole view, so its own
                // listener handles it.
                performClick();
            }
        });
    }

    @Override
    public void setModel(InventoryLineItem meteredItem) {
        // A null model leaves the current model and timer as they are.
        if (meteredItem == null) return;
        this.meteredItem = meteredItem;

        // Values are scaled by 100 for finer steps. With a cap of 10, 10 / 0.7 = 14.2857, times
        // 100 gives a max of 1428.
        int maxProgress = (int) ((meteredItem.getCap() / RECHARGEABLE_FRACTION) * 100.0f);
        progressBar.setMax(maxProgress);
        int quantityProgress  = meteredItem.getQuantity()*100;
        progressBar.setProgress(quantityProgress);
        if(meteredItem.getQuantity()<=meteredItem.getCap()) {
            progressBar.setProgress(quantityProgress);
            progressBar.setSecondaryProgress(0);
        }
        else if (meteredItem.getQuantity()>meteredItem.getCap()) {
            //We set primary progress to cap and overflow in secondary
            progressBar.setProgress(meteredItem.getCap()*100);
            double fraction = 2.0/Math.PI;
            fraction *= Math.atan((double) meteredItem.getQuantity()*0.01); //Asymptotic at "full",
            int magnitude = (maxProgress-(meteredItem.getCap()*100));
            int secondaryProgress = (int)((meteredItem.getCap()*100)+(fraction*magnitude));
            progressBar.setSecondaryProgress(secondaryProgress);
        }
        quantity.setText(meteredItem.getQuantity()+"");
        Date nextIrisRecharge = meteredItem.getNextRecharge();
        // Cancels the old timer so two timers never write to the label at once.
        if (countDownTimer != null) countDownTimer.cancel();
        if (nextIrisRecharge == null) {
            remainingTime.setText(R.string.charged);
        } else {
            // The duration is the time left until the recharge, counted from now. A past date
            // gives zero or less, so onFinish runs right away.
            countDownTimer = new CountDownTimer(nextIrisRecharge.getTime() - (new Date()).getTime(), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds are shown in bold as elapsed time. For example, 65000 ms
                    // becomes 01:05.
                    SpannableString remainingTimeString = StringUtils.applySpans(DateUtils.formatElapsedTime(millisUntilFinished/1000L), new StyleSpan(Typeface.BOLD));
                    remainingTime.setText(TextUtils.expandTemplate(getResources().getString(R.string.energy_more_in).toUpperCase(), remainingTimeString));
                }

                @Override
                public void onFinish() {
                    remainingTime.setText(getResources().getString(R.string.energy_recharging).toUpperCase());
                }
            }.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a new timer, because detaching cancelled the old one.
        if (meteredItem != null) setModel(meteredItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
        quantity.setVisibility(GONE);
        energyIcon.setVisibility(GONE);
    }
}
