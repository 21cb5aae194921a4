/*
 * Contract for a widget tracking a ViewPager: bind a pager, optionally at a start page, jump to
 * items, forward page changes, refresh.
 */
package com.renvifen.core.widgets;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}
