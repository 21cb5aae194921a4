/*
 * Supplies GameListEntryView rows for list entries from the single game-row layout. It gives every
 * recycled or new row the same action listener, which it holds from construction.
 */
package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;

public class GameListEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry, GameListEntryView>
{
    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;

    public GameListEntryViewProvider(GameListEntryView.OnGameListEntryActionListener _onGameListEntryActionListener)
    {
        super();
        onGameListEntryActionListener = _onGameListEntryActionListener;
    }

    @Override
    protected int[] defineLayouts()
    {
        // Every entry uses one layout, so views of any entry type can be reused for each other.
        return new int[] { R.layout.home_gamelist_game };
    }

    @Override
    public int getLayout(GameListEntry model)
    {
        return R.layout.home_gamelist_game;
    }

    @Override
    public GameListEntryView recycle(LayoutInflater _layoutInflater, GameListEntryView _convertView, ViewGroup _parent, GameListEntry _model)
    {
        // The listener is set again on every reuse, so a row created before this provider still
        // sends its taps here.
        GameListEntryView result = super.recycle(_layoutInflater, _convertView, _parent, _model);
        result.setActionListener(onGameListEntryActionListener);
        return result;
    }
}
