/*
 * Layout widget that shows a count of unused trophies, formatted with digit grouping by a
 * DecimalFormat that each constructor builds.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AchievementTrophyBar extends LinearLayout
{
    private TextView unusedStars;
    private NumberFormat formatter;

    public AchievementTrophyBar(Context context)
    {
        super(context);
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
    }

    public AchievementTrophyBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
    }


    /**
     * Must be called after the layout's children exist, because it looks up the text view by id;
     * for example, 12345 displays as 12,345 in a locale that groups with commas.
     */
    public void inflateBar(int numUnusedTrophy)
    {
        unusedStars = (TextView) findViewById(R.id.unusedStars);
        unusedStars.setText(formatter.format(numUnusedTrophy));
    }

}
