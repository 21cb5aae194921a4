/*
 * Inflates the attached header layout and wires its top bar to the "new game" click listener
 * supplied by the caller.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvifen.core.R;

import java.util.Map;

public class GameListAttachedHeaderView extends LinearLayout {
    private static final String TAG = GameListAttachedHeaderView.class.getCanonicalName();

    // UI
    View topBar;

    public GameListAttachedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true puts the inflated views under this LinearLayout,
        // which attachViews needs for findViewById.
        inflater.inflate(R.layout.home_gamelist_attached_header, this, true);
        attachViews();
    }

    protected void attachViews() {
        topBar = findViewById(R.id.topBar);
    }

    public void fillAttachedHeader(Map<String, OnClickListener> listeners) {
        // Only the "new game" key is read; if the map has no such entry, get returns null and the
        // bar is left with no click listener.
        topBar.setOnClickListener(listeners.get("new game"));
    }

    public View getPlusButton() {
        // The same top bar that receives the "new game" listener is returned.
        return topBar;
    }
}
