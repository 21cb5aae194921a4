/*
 * Text preference whose shown value can be refreshed from storage after other code has changed the
 * stored string.
 */
package com.renvifen.core.modules.settings.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class UpdatableEditTextPreference extends EditTextPreference {
    public UpdatableEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpdatableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdatableEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Reloads the persisted string, falling back to the current text when none is stored. It
     * writes the value back through setText and then notifies so that the row redraws with it.
     */
    public void update() {
        setText(getPersistedString(getText()));
        super.notifyChanged();
    }
}
