/*
 * Shows a row of TextView tabs, one per pager page, inside a horizontal scroll view. setViewPager
 * takes the pager's page-change listener slot and builds the tabs through notifyDataSetChanged, so
 * a pager must be set before that method runs. Page selections come back through onPageSelected
 * into setCurrentItem, which marks the selected tab and scrolls it toward the centre. All three
 * pager callbacks are then passed on to the listener given to setOnPageChangeListener.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, taken from the adapter's page titles. Tapping a tab shows
 * its page; the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Holds only the tab views; a child's index equals its page's index.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pager events are forwarded here because the indicator itself occupies the pager's listener
     * slot.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept across rebuilds so the selection survives notifyDataSetChanged, which clamps it to the
     * new page count.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early and does not rebuild the tabs.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Clears the old pager's listener so it no longer drives this indicator.
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager has already reapplied the remembered index; this then moves both the pager
        // and the tabs to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        selectedIndex = item;
        // The index is stored and applied to the tabs even when no pager is attached yet. When the
        // pager does move, onPageSelected calls this method again with the same item.
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                // Scrolls to centre the tab: with a view 300 wide and a tab at left 400 and width
                // 100, it scrolls to 400 - 100 = 300, so the tab shows at 100..200.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // viewPager is dereferenced here, so this method needs setViewPager to have run first; a
        // null adapter gives zero tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null page title is shown as empty text.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pager; the tab highlight follows through
                    // onPageSelected.
                    viewPager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 splits the row's width equally among the tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // If selection 5 is held and the adapter shrinks to 3 pages, it becomes 2; with 0 pages it
        // becomes -1, and Math.max below turns that into 0.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(Math.max(selectedIndex, 0));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before the outside listener is told about the selection.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
