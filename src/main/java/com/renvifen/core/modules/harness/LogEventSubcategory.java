/*
 * A named log subcategory with a display color and an owning category. Its on/off state lives in
 * Application storage under the category name followed directly by the subcategory name, for
 * example "Net" and "Http" give "NetHttp".
 */
package com.renvifen.core.modules.harness;

import com.renvifen.core.Application;

import org.jetbrains.annotations.NotNull;

public abstract class LogEventSubcategory {
    private static final String TAG = LogEventSubcategory.class.getCanonicalName();

    private String name;
    private int textColor;
    protected LogEventSubcategory(@NotNull String name, int textColor) {
        this.name = name;
        this.textColor = textColor;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    @NotNull
    public abstract LogEventCategory getLogEventCategory();

    @NotNull
    private String getCoherentStorageKey() {
        return getLogEventCategory().getName() + name;
    }

    public boolean isActive() {
        // No stored value counts as active: true is written back and returned, so later reads find
        // it.
        Boolean isActive = Application.getStorage().get(getCoherentStorageKey(), Boolean.class);

        if(isActive == null) {
            setIsActive(true);
            isActive = true;
        }

        return isActive;
    }

    public void setIsActive(boolean isActive) {
        Application.getStorage().put(getCoherentStorageKey(), isActive);
    }
}
