/*
 * Abstract RelativeLayout base whose subclasses are built from a Context and must implement
 * destroy().
 */
package com.renvifen.core.modules.harness;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class LogEventCategoryView extends RelativeLayout {

    ////
    // Cons
    ////

    public LogEventCategoryView(Context context) {
        // Only a Context constructor exists, so XML inflation with attributes is unavailable.
        super(context);
    }

    ////
    // Destroy
    ////

    public abstract void destroy();
}
