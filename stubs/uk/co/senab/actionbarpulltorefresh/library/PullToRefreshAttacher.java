// Stand-in for ActionBar-PullToRefresh (not served as a jar): pulling a view down from its top starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class PullToRefreshAttacher {
    private final float threshold;
    private boolean refreshing;

    private PullToRefreshAttacher(Activity activity) {
        threshold = activity.getResources().getDisplayMetrics().heightPixels / 4f;
    }

    public static PullToRefreshAttacher get(Activity activity) {
        return new PullToRefreshAttacher(activity);
    }

    public void addRefreshableView(final View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = v.canScrollVertically(-1) ? -1 : event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (startY >= 0 && !refreshing && event.getY() - startY > threshold) {
                            refreshing = true;
                            listener.onRefreshStarted(v);
                        }
                        startY = -1;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        startY = -1;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * This stub only clears the refreshing flag, so the next long pull can start another refresh.
     * It never shows the action bar header or progress bar that the library hides here.
     */
    public void setRefreshComplete() {
        refreshing = false;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }
}
