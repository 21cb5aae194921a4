/*
 * Base for a log category: its name keys the event lists in LogEventManager and prefixes
 * subcategory storage keys, and subclasses supply the subcategories.
 */
package com.renvifen.core.modules.harness;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class LogEventCategory {
    private static final String TAG = LogEventCategory.class.getCanonicalName();

    protected LogEventCategory() {
    }

    protected LogEventCategory(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Returning null means HarnessView adds no extra view.
     */
    @Nullable public LogEventCategoryView getView(Context context) {
        return null;
    }

    public abstract List<LogEventSubcategory> getSubcategoryList();
}
