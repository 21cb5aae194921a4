/*
 * Callback interface that receives the id of a tournament game once it is created.
 */
package com.renvifen.core.modules.tournaments;

public interface TournamentListener
{
    public void onTournamentGameCreated(final String gameId);
}
