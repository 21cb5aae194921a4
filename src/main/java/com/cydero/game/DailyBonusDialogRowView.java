/*
 * Renders one day of the daily bonus schedule: a day label, a check icon for days already passed,
 * and the first credit of that day's winning prize as quantity, name and icon. Labels and
 * highlighting depend on the row's position relative to the current index and on whether the bonus
 * is ready. The row registers on the core event bus in its constructor and unregisters when
 * detached. Each DailyBonusEvent fetches the data again and recomputes the label and highlighting.
 */
package com.cydero.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.cydero.minigolf.free.R;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.dailyBonus.CreditingRule;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;
import com.renvifen.core.modules.dailyBonus.DailyBonusManager;

public class DailyBonusDialogRowView extends LinearLayout {
    DailyBonusGetResponse data;
    TextView day;
    TextView quantity;
    ImageView progress;
    ImageView prize;

    LinearLayout progressBorder;
    int position;

    public DailyBonusDialogRowView(Context context, int position) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.daily_bonus_dialog_button_states);
        // Zero height with weight 1 lets the parent's weight sum divide the height among the rows.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        data = DailyBonusManager.getInstance().getDailyBonusGetData();

        inflate(context, R.layout.daily_bonus_dialog_schedule_row, this);
        day = (TextView) findViewById(R.id.daily_bonus_schedule_day);
        quantity = (TextView) findViewById(R.id.daily_bonus_schedule_prize_quantity);
        progress = (ImageView) findViewById(R.id.daily_bonus_schedule_progress_icon);
        prize = (ImageView) findViewById(R.id.daily_bonus_schedule_prize_icon);
        progressBorder = (LinearLayout) findViewById(R.id.daily_bonus_progress_border);

        this.position = position;
        // The check icon is shown for days before the current index and is set only here. With a
        // current index of 3, rows 0 to 2 show it.
        if(position < data.getCurrentIndex()){
            progress.setVisibility(View.VISIBLE);
        }else{
            progress.setVisibility(View.GONE);
        }
        setProgressText();

        // The row shows the crediting rule at the winning prize index for this day. Only its first
        // credit is displayed.
        CreditingRule cr = data.getSchedule().get(position).getCreditingRule().get(data.getWinningPrizeIndex());
        InventoryLineItem c = cr.getCredits().get(0);
        // The quantity is followed by a newline so it appears above the item name. For 50 coins
        // the text is "50\n" plus Coins.getName(50).
        String item, qty = c.getQuantity()+"\n";
        int quantityCount = c.getQuantity();

        // Coins, balls and stars use the count-aware name. Every other commodity uses its plain
        // name.
        if(c.getCommodityKey().equals(CommodityKey.Coins)){
            item = qty + CommodityKey.Coins.getName(quantityCount);
        }else if(c.getCommodityKey().equals(CommodityKey.Balls)){
            item = qty + CommodityKey.Balls.getName(quantityCount);
        } else if(c.getCommodityKey().equals(CommodityKey.Stars)){
            item = qty + CommodityKey.Stars.getName(quantityCount);
        } else{
            item = qty + c.getCommodityKey().getName();
        }

        quantity.setText(item);
        prize.setImageDrawable(getDrawableFromInventoryLineItem(c));
        registerForEvents();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterForEvents();
    }

    private void setProgressText(){
        // Fetches the data from the manager again so that refreshes triggered by events see the
        // latest state. The highlight is reset before one is applied.
        data = DailyBonusManager.getInstance().getDailyBonusGetData();
        setUnHighlighted();
        // When the bonus is ready, the current index is today and is highlighted. For example,
        // with index 2, row 2 reads today, row 3 next and row 4 "day 5".
        if(data.isBonusReady()){
            if (position == data.getCurrentIndex()) {
                day.setText(getContext().getString(R.string.daily_bonus_today));
                setHighlighted();
            } else if(position == data.getCurrentIndex()+1){
                day.setText(getContext().getString(R.string.daily_bonus_next));
            }else{
                day.setText(getContext().getString(R.string.daily_bonus_day) + " " +(position+1));
            }
        }else{
            // When the bonus is not ready, the row before the current index reads today and the
            // current row reads next and is highlighted. For example, with index 2, row 1 is today
            // and row 2 is next.
            if (position == data.getCurrentIndex()-1) {
                day.setText(getContext().getString(R.string.daily_bonus_today));
            }else if(position == data.getCurrentIndex()){
                day.setText(getContext().getString(R.string.daily_bonus_next));
                setHighlighted();
            }else{
                day.setText(getContext().getString(R.string.daily_bonus_day) + " " +(position+1));
            }
        }

        // Days after the current index are shaded. Nothing here removes the shading on a later
        // refresh.
        if(position > data.getCurrentIndex()) setShaded();

    }

    private void setUnHighlighted(){
        quantity.setTextColor(getResources().getColor(R.color.store_row_quantity_text_color));
        day.setTextColor(getResources().getColor(R.color.store_row_name_text_color));
        progressBorder.setBackgroundResource(R.drawable.daily_bonus_dialog_border);
    }

    private void setHighlighted(){
        quantity.setTextColor(getResources().getColor(R.color.store_row_sale_quantity_text_color));
        day.setTextColor(getResources().getColor(R.color.store_row_sale_name_text_color));
        progressBorder.setBackgroundResource(R.drawable.daily_bonus_today_dialog_border);
    }

    private Drawable getDrawableFromInventoryLineItem(InventoryLineItem c) {
        // The balls-box drawable is the fallback. Coins, balls and stars are matched by key before
        // the course category is checked.
        int drawableId = R.drawable.mg_balls_box;
        if(c.getCommodityKey().equals(CommodityKey.Coins)){
            drawableId = com.renvifen.core.R.drawable.iap_icon_1;
        }else if(c.getCommodityKey().equals(CommodityKey.Balls)){
            drawableId = R.drawable.mg_balls_pack;
        }else if(c.getCommodityKey().equals(CommodityKey.Stars)){
            drawableId = com.renvifen.core.R.drawable.achievements_star_1;
        }else if(c.getCategoryKey().equals(CommodityCategoryKey.Courses)){
            drawableId = getDrawableCourseIDFromInventoryLineItem(c);
        }
        return com.renvifen.core.Application.getContext().getResources().getDrawable(drawableId);
    }

    private int getDrawableCourseIDFromInventoryLineItem(InventoryLineItem c) {
        // Course keys without a match here also fall back to the balls-box drawable.
        int drawableId = R.drawable.mg_balls_box;
        if(c.getCommodityKey().equals(new CommodityKey("Key12"))){ //Awesome Autumn
            drawableId = R.drawable.store_courses_awesome_autumn;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key13"))){ // carnival nights
            drawableId = R.drawable.store_courses_carnival_nights;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key14"))){ //pirates paradise
            drawableId = R.drawable.store_courses_pirates_paradise;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key17"))){ //spring harvest
            drawableId = R.drawable.store_courses_spring_harvest;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key15"))){ //tranquillitee
            drawableId = R.drawable.store_courses_tranquillitee;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key7"))){ //wacky winter
            drawableId = R.drawable.store_courses_wacky_winter;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key10"))){ //water world
            drawableId = R.drawable.store_courses_water_world;
        }else if(c.getCommodityKey().equals(new CommodityKey("Key18"))) { // holiday season
            drawableId = R.drawable.store_courses_holiday_season;
        }
        return drawableId;
    }

    public int getPosition(){
        return position;
    }

    private void setShaded() {
        setBackgroundResource(R.drawable.daily_bonus_dialog_button_shaded_states);
        quantity.setTextColor(getResources().getColor(R.color.store_row_name_text_color));
        prize.setAlpha(0.75f);
    }

    @EventBusCallable
    public void onEventMainThread(DailyBonusManager.DailyBonusEvent event) {
        setProgressText();
    }

    private void registerForEvents() {
        // Called from the constructor and paired with the unregister in onDetachedFromWindow.
        com.renvifen.core.Application.getEventBus().register(this);
    }

    private void unregisterForEvents(){
        com.renvifen.core.Application.getEventBus().unregister(this);
    }
}
