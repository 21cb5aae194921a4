/*
 * Feeds a ListView with the active events of one category. Each notifyDataSetChanged recomputes
 * logEventList from LogEventManager's list for the category, filtered by
 * LogEvent.IS_ACTIVE_LOG_EVENT_PREDICATE, and then notifies the list view, so getCount, getItem
 * and getView see the events as of the last recomputation.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.functional.FP;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogEventAdapter extends BaseAdapter {
    private static final String TAG = LogEventAdapter.class.getCanonicalName();

    List<LogEvent> logEventList;
    LogEventCategory logEventCategory;
    Context context;

    public LogEventAdapter(Context context, @NotNull LogEventCategory logEventCategory) {
        this.context = context;
        // Going through setLogEventCategory also fills logEventList, which getCount needs to be
        // non-null.
        setLogEventCategory(logEventCategory);
    }

    public void setLogEventCategory(@NotNull LogEventCategory logEventCategory) {
        this.logEventCategory = logEventCategory;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logEventList.size();
    }

    @Override
    public Object getItem(int index) {
        return logEventList.get(index);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    @Nullable
    public View getView(int index, View recycledView, ViewGroup parent) {
        // A recycled TextView keeps the color and text of its previous row, so both are set again
        // below.
        TextView textView = (recycledView != null && recycledView instanceof TextView) ? (TextView) recycledView : new TextView(context);

        LogEvent logEvent = (LogEvent)getItem(index);

        textView.setTextColor(logEvent.getLogEventSubcategory().getTextColor());
        textView.setText(logEvent.getFullMessage());

        return textView;
    }

    /**
     * Recomputes before calling super so the list view reads the new events when it redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        computeLogEventList();
        super.notifyDataSetChanged();
    }

    private void computeLogEventList() {
        logEventList = FP.filter(LogEvent.IS_ACTIVE_LOG_EVENT_PREDICATE, LogEventManager.getLogEventListForLogEventCategory(logEventCategory));
    }
}
