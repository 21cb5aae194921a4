/*
 * Fills a turn config for a multiplayer game from a Game. It adds tournament data when the game
 * belongs to one, then sets each player's name, device, id and turn flags, then the start context,
 * turn index and unread chat data. setGame updates the player objects already in the config in
 * place and returns the builder for chaining.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.chat.ChatRoom;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.BuddiesStandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Preferences;

import org.jetbrains.annotations.NotNull;

public class MultiplayerTurnConfigBuilder extends TurnConfigBuilder {

    private static final String TAG = MultiplayerTurnConfigBuilder.class.getCanonicalName();

    public MultiplayerTurnConfigBuilder() {
        super();
    }

    public MultiplayerTurnConfigBuilder(@NotNull GenericTurnConfig configIn) {
        super(configIn);
    }

    public MultiplayerTurnConfigBuilder setGame(Game game) {

        // If the tournament id is not found, the config keeps whatever tournament it already had.
        if (game.isTournament()) {
            TournamentDto tournamentDto = TournamentController.getInstance().getTournamentById(game.getTournamentId());

            if (tournamentDto != null) {
                BuddiesStandingsDto standings = tournamentDto.getBuddiesStandings();

                if (standings != null &&
                        standings.getTopPlayer() != null) {
                    standings.getTopPlayer().populateTransientPlayerFields();
                }

                config.setTournament(tournamentDto);
                config.setTournament(tournamentDto);
            }
        }

        Preferences prefs = Preferences.getInstance();

        // The config's player list must be set beforehand. Each player's userId is the key into
        // the game's users and the basis for every flag set below.
        for (GenericPlayer player : config.getPlayers()) {
            User u = game.getUsers().get(player.getUserId());
            if (u != null) {
                player.setPlayerName(u.getDisplayName());
            }
            // This only ever sets the flag to true, so a player already marked as a device stays
            // marked.
            if (game.isLocal() || player.getUserId() == prefs.getUserId()) {
                player.setDevice(true);
            }
            // Makes playerId equal userId, so GenericPlayer.getPlayerId no longer needs its
            // fallback.
            player.setPlayerId(player.getUserId());
            player.setPlayersTurn(player.getUserId() == game.getCurrentPlayerId());
        }
        config.setStartGameContext(game.getStartContext());
        config.setCurrentTurnIndex(game.getCurrentTurn());

        ChatRoom chatRoom = ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId());
        config.setUnReadMessageCount(chatRoom.getUnreadCount());
        config.setUnreadMessages(chatRoom.getUnreadBridgeMessages());
        return this;
    }
}
