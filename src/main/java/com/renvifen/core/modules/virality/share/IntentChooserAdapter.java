/*
 * Feeds a list of share targets to an AdapterView, one cell per entry in list order. The list is
 * held by reference, not copied. getView reuses a recycled TextView when one is passed in and
 * otherwise creates one. It then sets every property itself, so nothing carries over from the
 * cell's previous entry.
 */
package com.renvifen.core.modules.virality.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid cells of the share chooser: each app's icon above its label, in list order.
 */
public class IntentChooserAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShareApplication> applications;

    public IntentChooserAdapter(Context context, List<ShareApplication> applications) {
        this.context = context;
        this.applications = applications;
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public Object getItem(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to entries only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView that is not a TextView is ignored and a new TextView is created instead.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ShareApplication application = applications.get(position);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(application.getLabel());
        // The icon is drawn at its intrinsic size above the label; a null icon leaves the cell
        // with text only.
        view.setCompoundDrawablesWithIntrinsicBounds(null, application.getIcon(), null, null);
        return view;
    }
}
