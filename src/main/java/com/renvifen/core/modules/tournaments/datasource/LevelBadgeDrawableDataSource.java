/*
 * Abstract function type that maps an Integer to a Drawable; it declares only a log tag.
 */
package com.renvifen.core.modules.tournaments.datasource;

import android.graphics.drawable.Drawable;

import com.cydero.functional.Function;

public abstract class LevelBadgeDrawableDataSource implements Function<Integer, Drawable> {
    private static final String TAG = LevelBadgeDrawableDataSource.class.getCanonicalName();
}
