/*
 * Shows a level badge: setLevel asks the application's level-badge drawable source for the
 * drawable that matches a level and displays it, replacing any earlier image.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.core.Application;

public class LevelBadgeImageView extends ImageView {
    private static final String TAG = LevelBadgeImageView.class.getCanonicalName();

    public LevelBadgeImageView(Context context) {
        super(context);
    }

    public LevelBadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setImageDrawable(Application.getInstance().getLevelBadgeDrawableDataSource().evaluate(level));
    }
}
