/*
 * Base for a transient overlay: its layout is inflated up front, added to a RelativeLayout on
 * show, and removed on dismiss. Subclasses supply the layout params and two hooks, and an optional
 * sound plays between them.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvifen.core.util.Media;

public abstract class WinMoment {
    private static final String TAG = WinMoment.class.getCanonicalName();
    
    protected View moment;
    protected RelativeLayout root;
    private int resourceId;

    public WinMoment(Context context, ViewGroup root, int layout) {
        // attachToRoot is false, so root only supplies layout params for inflation; the field root
        // is set in show instead.
        moment = LayoutInflater.from(context).inflate(layout, root, false);
    }

    protected abstract void onViewCreated();

    protected abstract RelativeLayout.LayoutParams getLayoutParams();

    protected abstract void onDisplay();

    /**
     * Steps run in this order: attach with subclass params, keep the root, onViewCreated, play the
     * sound, then onDisplay.
     */
    public void show(RelativeLayout root) {
        root.addView(moment, getLayoutParams());
        this.root = root;
        onViewCreated();
        Media.play(resourceId);
        onDisplay();
    }

    /**
     * Needs show to have run first, since root is only set there.
     */
    protected void dismiss() {
        moment.setVisibility(View.GONE);
        root.removeView(moment);
    }
    
    /**
     * Reserves one player for the sound ahead of time, so this is best called before show.
     */
    public void setOnShowSound(final int resourceId) {
        this.resourceId = resourceId;
        Media.reservePlayers(resourceId, 1);
    }
}
