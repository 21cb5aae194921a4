/*
 * Builds a vertical, half-transparent log panel: a top row with a close button and a category
 * selector, a hidden list of category buttons, a filter view, an auto-scroll and clear row, the
 * scrolling list of log events, and an optional view supplied by the current category. The current
 * category is the shared state: picking one pushes it into the selector text, the filter view and
 * the adapter, and swaps in that category's own view. Registration on the application event bus
 * makes each posted LogEvent or clear event refresh the adapter, and a LogEvent also scrolls to
 * the last row while auto-scroll is on. Closing goes through the delegate, and destroy() must be
 * called to leave the bus and tear down the filter and category views.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HarnessView extends LinearLayout {
    private static final String TAG = HarnessView.class.getCanonicalName();

    /**
     * Pixel heights computed once when the class loads; the top row is taller than the category
     * rows and the control row.
     */
    private static final int TOP_ROW_HEIGHT = Utils.pixelsFromDp(30);
    private static final int CATEGORY_SELECTION_ROW_HEIGHT = Utils.pixelsFromDp(20);
    private static final int LIST_VIEW_CONTROL_VIEW_HEIGHT = Utils.pixelsFromDp(20);

    /**
     * Mirrors whether categorySelectionLinearLayout is VISIBLE or GONE; only
     * showCategorySelectionViews and hideCategorySelectionViews change it, and the selector button
     * reads it to decide which of the two to call.
     */
    private boolean isCategorySelectionLinearLayoutVisible = false;

    /**
     * Starts true to match the checkbox, which is checked before its listener is attached, so the
     * listener does not run for the initial state.
     */
    private boolean shouldAutoScroll = true;

    private TextView logEventCategorySelectButton;

    private HarnessViewDelegate delegate;
    private Context context;

    private CheckBox shouldAutoScrollCheckBox;
    private TextView shouldAutoScrollTextView;
    private TextView closeButton;

    private ListView logEventListView;

    private HarnessFilterView harnessFilterView;

    private LogEventCategoryView logEventCategoryView;

    private TextView clearButton;

    private LogEventAdapter logEventAdapter;

    private LinearLayout categorySelectionLinearLayout;

    private List<LogEventCategory> logEventCategoryList;

    /**
     * Starts as the first entry of the category list; after construction only selectCategory
     * changes it.
     */
    private LogEventCategory currentLogEventCategory;

    /**
     * With an empty category list this stops after setting the background, so no child views
     * exist, no delegate is stored and nothing is registered on the event bus.
     */
    public HarnessView(@NotNull Context context, @NotNull List<LogEventCategory> logEventCategoryList, @NotNull HarnessViewDelegate delegate) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        // Attaching a listener makes the panel clickable, so taps on its background are consumed
        // here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        this.context = context;
        // Alpha 128 of 255 makes the gray background about half transparent.
        setBackgroundColor(Color.argb(128, 128, 128, 128));

        this.logEventCategoryList = logEventCategoryList;

        if (logEventCategoryList.size() == 0) {
            return;
        }
        // Must be set before addTopButtons, which writes this category's name into the selector
        // button.
        currentLogEventCategory = logEventCategoryList.get(0);

        this.delegate = delegate;

        // Children stack top to bottom in call order, so the list view sits under the controls and
        // the category view comes last; registering runs last because onEvent uses the adapter,
        // which only exists after addLogEventListView.
        addTopButtons();
        addCategorySelectionViews();
        addHarnessFilterView();
        addListViewControlViews();
        addLogEventListView();
        addLogEventCategoryView();
        registerForEvents();
    }

    public HarnessView(@NotNull Context context, @NotNull HarnessViewDelegate delegate) {
        // Takes the category list from the running Application.
        this(context, Application.getInstance().getLogEventCategoryList(), delegate);
    }

    private void addTopButtons() {
        LinearLayout topRowLinearLayout = new LinearLayout(context);

        closeButton = makeButton("close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonPressed();
            }
        });

        // Zero width with weights 1 and 3 splits the row so the close button gets a quarter of its
        // width and the selector three quarters.
        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(0, TOP_ROW_HEIGHT, 1.0f);
        topRowLinearLayout.addView(closeButton, closeButtonLayoutParams);

        logEventCategorySelectButton = makeButton("");
        setLogEventCategorySelectButtonTextWithLogEventCategory(currentLogEventCategory);
        logEventCategorySelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogEventCategorySelectButtonPressed();
            }
        });

        LinearLayout.LayoutParams logEventCategorySelectButtonLayoutParams = new LinearLayout.LayoutParams(0, TOP_ROW_HEIGHT, 3.0f);
        topRowLinearLayout.addView(logEventCategorySelectButton, logEventCategorySelectButtonLayoutParams);

        addView(topRowLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shared look for each tappable text in the panel: the state background drawable and text
     * centered both ways.
     */
    private TextView makeButton(String text) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.harness_item_background_states);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        return textView;
    }

    private void onCloseButtonPressed() {
        delegate.dismissHarnessView(this);
    }

    /**
     * Toggles on the tracked flag rather than reading the view's visibility.
     */
    private void onLogEventCategorySelectButtonPressed() {
        if (isCategorySelectionLinearLayoutVisible) {
            hideCategorySelectionViews();
        } else {
            showCategorySelectionViews();
        }
    }

    private void addCategorySelectionViews() {
        categorySelectionLinearLayout = new LinearLayout(context);
        categorySelectionLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Null entries are skipped, so the list can hold fewer buttons than there are categories;
        // each button gets the fixed category row height.
        for (LogEventCategory logEventCategory : logEventCategoryList) {
            if (logEventCategory == null) {
                continue;
            }

            View logEventCategorySelectButton = makeCategorySelectionButton(logEventCategory);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CATEGORY_SELECTION_ROW_HEIGHT);
            categorySelectionLinearLayout.addView(logEventCategorySelectButton, layoutParams);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(categorySelectionLinearLayout, layoutParams);

        // The list starts GONE, so it takes no space until the selector is tapped.
        hideCategorySelectionViews();
    }

    /**
     * The category is captured by the click listener, so each button selects the category it was
     * built for.
     */
    private View makeCategorySelectionButton(@NotNull final LogEventCategory logEventCategory) {
        TextView logEventCategorySelectButton = makeButton(logEventCategory.getName());
        logEventCategorySelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedButton) {
                selectCategory(logEventCategory);
            }
        });

        return logEventCategorySelectButton;
    }

    private void selectCategory(@NotNull LogEventCategory newLogEventCategory) {
        // Picking the category already shown returns here, which leaves the selection list open
        // and rebuilds nothing.
        if(newLogEventCategory.equals(currentLogEventCategory)) {
            return;
        }

        currentLogEventCategory = newLogEventCategory;

        setLogEventCategorySelectButtonTextWithLogEventCategory(currentLogEventCategory);
        harnessFilterView.setLogEventCategory(currentLogEventCategory);
        logEventAdapter.setLogEventCategory(newLogEventCategory);
        // The old category's view is detached and destroyed before the new category is asked for
        // its view; addView appends, so the new one is again the bottom child.
        removeLogEventCategoryView();
        addLogEventCategoryView();

        hideCategorySelectionViews();
    }

    private void setLogEventCategorySelectButtonTextWithLogEventCategory(LogEventCategory logEventCategory) {
        // For example a category named "Network" shows "Category: Network".
        logEventCategorySelectButton.setText("Category: " + logEventCategory.getName());
    }

    private void showCategorySelectionViews() {
        isCategorySelectionLinearLayoutVisible = true;
        categorySelectionLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideCategorySelectionViews() {
        isCategorySelectionLinearLayoutVisible = false;
        categorySelectionLinearLayout.setVisibility(View.GONE);
    }

    private void addHarnessFilterView() {
        // The filter view gets the starting category here and later ones from selectCategory; its
        // change callback uses logEventAdapter, which is created further on in the constructor by
        // addLogEventListView.
        harnessFilterView = new HarnessFilterView(context, currentLogEventCategory);
        harnessFilterView.setDelegate(new HarnessFilterView.HarnessFilterViewDelegate() {
            @Override
            public void onFilterChanged() {
                logEventAdapter.notifyDataSetChanged();
            }
        });

        LinearLayout.LayoutParams harnessFilterViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(harnessFilterView, harnessFilterViewLayoutParams);
    }

    private void addListViewControlViews() {
        LinearLayout listViewControlLayout = new LinearLayout(context);
        listViewControlLayout.setOrientation(LinearLayout.HORIZONTAL);
        listViewControlLayout.setBackgroundResource(R.drawable.harness_item_background_states);

        shouldAutoScrollCheckBox = new CheckBox(context);
        // Checked before the listener is attached, so setup does not run
        // onShouldAutoScrollCheckBoxChanged; the label below is set to ON by hand to match.
        shouldAutoScrollCheckBox.setChecked(true);
        shouldAutoScrollCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onShouldAutoScrollCheckBoxChanged(b);
            }
        });

        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LIST_VIEW_CONTROL_VIEW_HEIGHT);
        listViewControlLayout.addView(shouldAutoScrollCheckBox, checkBoxLayoutParams);

        shouldAutoScrollTextView = new TextView(context);
        shouldAutoScrollTextView.setText("AUTO SCROLL ON");

        // The checkbox takes its own width first; the label and the clear button share what
        // remains 2 to 1.
        LinearLayout.LayoutParams checkBoxTextViewLayoutParams = new LinearLayout.LayoutParams(0, LIST_VIEW_CONTROL_VIEW_HEIGHT, 2.0f);
        listViewControlLayout.addView(shouldAutoScrollTextView, checkBoxTextViewLayoutParams);

        clearButton = makeButton("CLEAR LOG MESSAGES");
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearButtonPressed();
            }
        });

        LinearLayout.LayoutParams clearButtonLayoutParams = new LinearLayout.LayoutParams(0, LIST_VIEW_CONTROL_VIEW_HEIGHT, 1.0f);
        listViewControlLayout.addView(clearButton, clearButtonLayoutParams);

        addView(listViewControlLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only affects LogEvents that arrive later; turning auto-scroll back on does not scroll the
     * list by itself.
     */
    private void onShouldAutoScrollCheckBoxChanged(boolean isChecked) {
        shouldAutoScroll = isChecked;
        shouldAutoScrollTextView.setText("AUTO SCROLL " + (isChecked ? "ON" : "OFF"));
    }

    /**
     * Empties the list LogEventManager holds for this category, which any adapter on the same
     * category reads; the manager then posts a clear event, and the matching onEvent below
     * refreshes this list.
     */
    private void onClearButtonPressed() {
        LogEventManager.clearLogEventListForLogEventCategory(currentLogEventCategory);
    }

    private void addLogEventListView() {
        logEventListView = new ListView(context);
        logEventListView.setBackgroundColor(0xff404040);

        // The adapter reads the current category's events from LogEventManager and is pointed at a
        // new category by selectCategory.
        logEventAdapter = new LogEventAdapter(context, currentLogEventCategory);
        logEventListView.setAdapter(logEventAdapter);

        // Zero height with weight 1 lets the list fill whatever height the other rows leave.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(logEventListView, layoutParams);
    }

    private void addLogEventCategoryView() {
        // A category that supplies no view returns null; then nothing is added and the field stays
        // null.
        logEventCategoryView = currentLogEventCategory.getView(context);

        if(logEventCategoryView == null)
            return;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(logEventCategoryView, layoutParams);
    }

    /**
     * Returns at once when no category view exists; otherwise the view is detached, destroyed and
     * the field cleared, so a second call does nothing.
     */
    private void removeLogEventCategoryView() {
        if(logEventCategoryView == null)
            return;

        removeView(logEventCategoryView);
        logEventCategoryView.destroy();
        logEventCategoryView = null;
    }

    /**
     * Replaces the receiver of the close request; the constructor stores a delegate only when the
     * category list is non-empty.
     */
    public void setDelegate(HarnessViewDelegate delegate) {
        this.delegate = delegate;
    }

    private void registerForEvents() {
        // Subscribes this view so the bus can call the @EventBusCallable onEvent methods below;
        // destroy() undoes it.
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Runs for each posted LogEvent whatever its category; the adapter recomputes only the current
     * category's active events, so an event from another category just causes a redraw.
     */
    @EventBusCallable
    public synchronized void onEvent(LogEvent logEvent) {
        logEventAdapter.notifyDataSetChanged();
        if (shouldAutoScroll) {
            autoScroll();
        }
    }

    /**
     * Scrolls to the last row, for example position 39 when 40 events are shown.
     */
    private void autoScroll() {
        logEventListView.smoothScrollToPosition(logEventListView.getCount() - 1);
    }

    /**
     * Refreshes after a clear of any category, since the category carried by the event is not
     * checked.
     */
    @EventBusCallable
    public void onEvent(LogEventManager.LogEventManagerClearLogEventListForLogEventCategoryEvent logEventManagerClearLogEventListForLogEventCategoryEvent) {
        logEventAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by whatever shows the panel; the close button hands this view to it for removal.
     */
    public static interface HarnessViewDelegate {
        public void dismissHarnessView(HarnessView harnessView);
    }

    /**
     * Unsubscribes first so no event reaches the views while they are torn down; clearing
     * harnessFilterView makes a second call return at the guard, and the list view, adapter and
     * top rows are left in place.
     */
    public void destroy() {
        // Nothing was built or registered when the category list was empty.
        if (harnessFilterView == null) {
            return;
        }
        unregisterForEvents();
        harnessFilterView.destroy();
        harnessFilterView = null;
        removeLogEventCategoryView();
    }
}
