/*
 * Shows a collapsible filter panel for one log event category: a FILTER button that expands into a
 * vertical list with an OK button and one checkbox row per subcategory. Toggling a checkbox writes
 * the new state into that subcategory object and then notifies the delegate, if one is set. The
 * list is rebuilt whenever the category changes, while the FILTER button persists. Only the two
 * views' visibility tracks whether the panel is expanded or collapsed.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HarnessFilterView extends RelativeLayout {
    private static final String TAG = HarnessFilterView.class.getCanonicalName();
    private static final int BUTTON_HEIGHT = Utils.pixelsFromDp(30);

    /**
     * One row per subcategory. It is an inner class so its checkbox listener can reach the outer
     * delegate field.
     */
    private class LogEventSubcategoryCheckBoxSelectionView extends LinearLayout {
        private final int SIZE = Utils.pixelsFromDp(20);
        LogEventSubcategory logEventSubcategory;
        CheckBox checkBox;
        TextView textView;

        LogEventSubcategoryCheckBoxSelectionView(Context context, @NotNull LogEventSubcategory logEventSubcategory) {
            super(context);
            this.logEventSubcategory = logEventSubcategory;
            setBackgroundResource(R.drawable.harness_item_background_states);

            checkBox = new CheckBox(context);
            // The check state is set before the listener is attached, so this initial setChecked
            // does not fire onFilterChanged.
            checkBox.setChecked(logEventSubcategory.isActive());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes the shared subcategory object, so the filter state lives in the
                    // model rather than in this view.
                    LogEventSubcategoryCheckBoxSelectionView.this.logEventSubcategory.setIsActive(isChecked);
                    if (delegate != null) {
                        delegate.onFilterChanged();
                    }
                }
            });
            LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT
                    , SIZE
            );
            addView(checkBox, checkBoxParams);

            textView = new TextView(context);
            textView.setText(logEventSubcategory.getName());
            textView.setTextColor(logEventSubcategory.getTextColor());
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , SIZE);
            addView(textView, textViewParams);
        }

        /**
         * Drops only the model reference. The row's child views stay, and the caller removes the
         * row itself.
         */
        void destroy() {
            logEventSubcategory = null;
        }
    }

    public interface HarnessFilterViewDelegate {
        void onFilterChanged();
    }

    private Context context;
    private TextView filterButton;
    private TextView okButton;
    private LogEventCategory logEventCategory;
    private LinearLayout linearLayout;
    private List<LogEventSubcategoryCheckBoxSelectionView> logEventSubcategoryCheckBoxSelectionViewList;
    private HarnessFilterViewDelegate delegate;

    public HarnessFilterView(Context context, LogEventCategory logEventCategory) {
        super(context);
        this.context = context;
        this.logEventCategory = logEventCategory;

        filterButton = makeButton(context, "FILTER", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding swaps the two views. Neither has RelativeLayout rules, so the list
                // takes the same top-left spot the button held.
                filterButton.setVisibility(GONE);
                linearLayout.setVisibility(VISIBLE);
            }
        });
        RelativeLayout.LayoutParams filterButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT
                , BUTTON_HEIGHT
        );
        addView(filterButton, filterButtonParams);

        setLinearLayoutForLogEventCategory(this.logEventCategory);

        // The list was just added visible, so the panel is collapsed here to start with only
        // FILTER showing.
        onOkButtonPressed();
    }

    private TextView makeButton(Context context, String button, View.OnClickListener onClickListener) {
        TextView out = new TextView(context);
        out.setGravity(Gravity.CENTER);
        out.setBackgroundResource(R.drawable.harness_item_background_states);
        out.setText(button);
        out.setOnClickListener(onClickListener);
        return out;
    }

    /**
     * Collapses the panel, the reverse of the FILTER click. linearLayout must already exist, which
     * is why the constructor calls this only after building the list.
     */
    private void onOkButtonPressed() {
        filterButton.setVisibility(VISIBLE);
        linearLayout.setVisibility(GONE);
    }


    /**
     * Rebuilds the list for the new category but keeps the expanded or collapsed state. A fresh
     * LinearLayout starts visible, so it is hidden only when FILTER is showing, meaning the panel
     * was collapsed.
     */
    public void setLogEventCategory(LogEventCategory logEventCategory) {
        this.logEventCategory = logEventCategory;

        removeLinearLayout();
        setLinearLayoutForLogEventCategory(logEventCategory);
        if (filterButton.getVisibility() == VISIBLE) {
            linearLayout.setVisibility(GONE);
        }
    }

    /**
     * Creates a new OK button, row list and LinearLayout on each call and stores them in the
     * fields. When replacing a category, removeLinearLayout must run first, or the old list stays
     * attached beneath the new one.
     */
    private void setLinearLayoutForLogEventCategory(LogEventCategory logEventCategory) {

        okButton = makeButton(context, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkButtonPressed();
            }
        });

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams okButtonLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , BUTTON_HEIGHT
        );
        linearLayout.addView(okButton, okButtonLinearLayoutParams);

        // Rows follow the category's subcategory order. An empty list gives a panel that holds
        // only the OK button.
        List<LogEventSubcategory> logEventSubcategoryList = logEventCategory.getSubcategoryList();
        logEventSubcategoryCheckBoxSelectionViewList = new ArrayList<LogEventSubcategoryCheckBoxSelectionView>();
        for (LogEventSubcategory logEventSubcategory : logEventSubcategoryList) {

            LogEventSubcategoryCheckBoxSelectionView logEventSubcategoryCheckBoxSelectionView =
                    new LogEventSubcategoryCheckBoxSelectionView(context, logEventSubcategory);
            logEventSubcategoryCheckBoxSelectionViewList.add(logEventSubcategoryCheckBoxSelectionView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
            );
            linearLayout.addView(logEventSubcategoryCheckBoxSelectionView, layoutParams);
        }

        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        addView(linearLayout, linearLayoutParams);
    }

    /**
     * Detaches the OK button and every row, clears each row's model reference, then removes and
     * nulls the list. linearLayout and the row list must be non-null, so this can run only once
     * per built list.
     */
    private void removeLinearLayout() {
        linearLayout.removeView(okButton);
        okButton = null;

        for (LogEventSubcategoryCheckBoxSelectionView logEventSubcategoryCheckBoxSelectionView : logEventSubcategoryCheckBoxSelectionViewList) {
            linearLayout.removeView(logEventSubcategoryCheckBoxSelectionView);
            logEventSubcategoryCheckBoxSelectionView.destroy();
        }
        logEventSubcategoryCheckBoxSelectionViewList = null;

        removeView(linearLayout);
        linearLayout = null;
    }



    public void setDelegate(HarnessFilterViewDelegate harnessFilterViewDelegate) {
        this.delegate = harnessFilterViewDelegate;
    }

    /**
     * Removes the list first and then the FILTER button, which leaves none of the children this
     * class added.
     */
    public void destroy() {
        removeLinearLayout();

        delegate = null;
        removeView(filterButton);
        filterButton = null;
    }
}
