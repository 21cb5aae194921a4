/*
 * Builds the section header rows of the game list, one for each adapter group, showing the group's
 * title. The YourTurn section gets the top header drawable and every other group gets the standard
 * header drawable.
 */
package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.R;

import org.jetbrains.annotations.Nullable;

public class GameListHeaderCategoryHeaderViewProvider extends ModelDrivenViewProvider<GameListAdapterFactory.AdapterGroup, View>
{
    @Override
    protected int[] defineLayouts()
    {
        return new int[] { R.layout.home_gamelist_category_header };
    }

    @Override
    public View recycle(LayoutInflater layoutInflater, @Nullable View convertView, ViewGroup parent, GameListAdapterFactory.AdapterGroup model)
    {
        View result = super.recycle(layoutInflater, convertView, parent, model);
        TextView headerText = (TextView) result.findViewById(R.id.headerText);
        headerText.setText(model.getTitle());
        // Only YourTurn gets the top drawable. Because the view may be recycled, every other group
        // explicitly resets it to the plain header.
        switch (model)
        {
            case YourTurn:
                headerText.setBackgroundResource(R.drawable.home_gamelist_header_top);
                break;
            default:
                headerText.setBackgroundResource(R.drawable.home_gamelist_header);
                break;
        }
        return result;
    }

    @Override
    public int getLayout(GameListAdapterFactory.AdapterGroup group)
    {
        return R.layout.home_gamelist_category_header;
    }
}
