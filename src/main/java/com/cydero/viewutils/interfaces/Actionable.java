package com.cydero.viewutils.interfaces;

import android.view.View;

/**
 * An item view with an action button for the given layout.
 */
public interface Actionable {
    View getActionButton(int layout);
}
