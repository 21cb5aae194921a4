/*
 * Abstract activity joining BaseActivity to the Overlayable contract; it implements none of the
 * overlay methods itself.
 */
package com.renvifen.core.modules.game;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * An activity that implements Overlayable
 */
public abstract class OverlayableActivity extends BaseActivity implements Overlayable {
    private static final String TAG = OverlayableActivity.class.getCanonicalName();
}
