/*
 * Popup builder whose content is a single root view, set either directly or by inflating a layout,
 * optionally binding click listeners and texts by view id through the parent's inflate methods.
 * Each setRoot call replaces the inherited root field, so the last one wins.
 */
package com.renvifen.core.dialog;

import android.view.View;

import com.renvifen.core.modules.shared.BaseActivity;

import java.util.Map;

public class PopupDialogBuilder extends RootDialogBuilder {
    private static final String TAG = PopupDialogBuilder.class.getCanonicalName();

    public PopupDialogBuilder(BaseActivity activity) {
        super(activity);
    }

    public PopupDialogBuilder(BaseActivity activity, int theme) {
        super(activity, theme);
    }

    public PopupDialogBuilder setRoot(View root) {
        this.root = root;
        return this;
    }

    public PopupDialogBuilder setRoot(int layoutResId) {
        root = inflate(layoutResId);
        return this;
    }

    public PopupDialogBuilder setRoot(int layoutResId, Map<Integer, View.OnClickListener> listeners) {
        root = inflate(layoutResId, listeners);
        return this;
    }

    public PopupDialogBuilder setRoot(int layoutResId, Map<Integer, View.OnClickListener> listeners, Map<Integer, CharSequence> texts) {
        root = inflate(layoutResId, listeners, texts);
        return this;
    }
}
