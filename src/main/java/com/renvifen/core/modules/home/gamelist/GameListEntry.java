/*
 * Defines what a game list row reports: its kind, created and last move dates, whose turn it is,
 * and tournament or game-over state.
 */
package com.renvifen.core.modules.home.gamelist;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface GameListEntry {

    public boolean isTournament();

    public enum EntryType {
        GameSummary,
        Suggestion
    }

    public EntryType getEntryType();

    public Date getLastMoveDate();
    @NotNull
    public Date getCreatedDate();

    public boolean isTheirTurn();

    boolean isGameOver();
}
