/*
 * Turns a badge level into a Drawable by looking the level up in a level-to-resource-id map that
 * each subclass supplies, then loading that resource through the application context.
 */
package com.renvifen.core.modules.tournaments.datasource;

import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class LevelToResIdLevelBadgeDrawableDataSource extends LevelBadgeDrawableDataSource {
    private static final String TAG = LevelToResIdLevelBadgeDrawableDataSource.class.getCanonicalName();

    public abstract Map<Integer, Integer> getUnderlyingIntegerIntegerMap();

    @Override
    public Drawable evaluate(@NotNull Integer level) {
        // A level with no map entry yields null without any resource lookup.
        Integer resourceId = getUnderlyingIntegerIntegerMap().get(level);
        return  resourceId == null ? null : Application.getContext().getResources().getDrawable(resourceId);
    }

}
