/*
 * A game list header that holds the tournaments and store buttons. Their views are looked up once
 * inflation finishes, and fillData later attaches click listeners from a map keyed by action name.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvifen.core.R;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GameListHeaderView extends LinearLayout
{
    protected View mainMenuTournamentsButton;
    protected View mainMenuSuppliesButton;

    /**
     * Instantiates a new game list header view.
     *
     * @param _context the _context
     */
    public GameListHeaderView(Context _context)
    {
        super(_context);
    }

    /**
     * Instantiates a new game list header view.
     *
     * @param _context the _context
     * @param _attrs   the _attrs
     */
    public GameListHeaderView(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        assignViews();
    }

    /**
     * Subclasses can override this to look up more views. The lookups run from onFinishInflate, so
     * fillData must not be called before inflation completes.
     */
    protected void assignViews()
    {
        mainMenuTournamentsButton = findViewById(R.id.mainMenuTournamentsButton);
        mainMenuSuppliesButton = findViewById(R.id.mainMenuSuppliesButton);
    }

    /**
     * Listeners are read from the keys "tournaments" and "store". A key that is absent from the
     * map gives null, which clears that button's listener.
     */
    public void fillData(Map<String, OnClickListener> map)
    {
        OnClickListener tournamentClickListener = map.get("tournaments");
        mainMenuTournamentsButton.setOnClickListener(tournamentClickListener);
        mainMenuSuppliesButton.setOnClickListener(map.get("store"));
    }

    /**
     * Always returns null, so callers must handle the case where there is no tournament button.
     */
    @Nullable
    public View getTournamentButton()
    {
        return null;
    }
}
