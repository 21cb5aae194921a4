// Stand-in for woozzu's RefreshableListView (not served as a jar): a ListView that refreshes when pulled down from its top.
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshableListView extends ListView {
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void completeRefreshing() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = canScrollVertically(-1) ? -1 : event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // No pull header is drawn, unlike the library's list. Refresh fires on a release
                // more than a quarter of the view's height below a touch-down made at the top of
                // the list.
                if (startY >= 0 && !refreshing && listener != null && event.getY() - startY > getHeight() / 4f) {
                    refreshing = true;
                    listener.onRefresh(this);
                }
                startY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }
}
