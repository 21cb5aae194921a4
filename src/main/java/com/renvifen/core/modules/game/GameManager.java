/*
 * Static helpers that keep games in application storage: they seed local user records, create a
 * two-player local game, turn one turn's results into a list of commands, and write config,
 * results and state back into the stored game as serialized BridgeData. createLocalGame calls
 * createBuddyUser and stores the game twice so its data can carry the generated id. playTurn finds
 * the active player, builds commands, flips turn flags and then calls saveGame. loadGame parses
 * the same serialized data back out.
 */
package com.renvifen.core.modules.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.CommandBuilder;
import com.renvifen.core.modules.game.api.v3.CustomStatistic;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class GameManager {

    /**
     * Every call overwrites the fixed user with id -1. The current user from preferences is stored
     * only when no record is found for that id, so an existing record is kept.
     */
    public static void createBuddyUser() {
        Preferences prefs = Preferences.getInstance();

        User buddy = new User();
        buddy.setUserId(-1L);
        buddy.setName("Buddy");
        buddy.setDisplayName("Buddy");

        User me = new User();
        me.setUserId(prefs.getUserId());
        me.setDisplayName(prefs.getName());
        me.setName(prefs.getName());
        me.setPictureUrlMedium(prefs.getMediumUrl());

        Application.getStorage().put(buddy.getUserId(), buddy);
        if(Application.getStorage().get(String.valueOf(me.getUserId()), User.class) == null)
            Application.getStorage().put(me.getUserId(), me);
    }

    /**
     * Only the stored copy gets status 3; the passed object is left unchanged. If the game is not
     * in storage, nothing happens.
     */
    public static void confirmGame(Game game){
        Game gameFromStorage = Application.getStorage().get(game.getGameId(), Game.class);

        if (gameFromStorage != null){
            gameFromStorage.setStatus(3);
            Application.getStorage().put(game.getGameId(), gameFromStorage);
        }
    }

    /**
     * The current user is listed first and holds the turn. The second player uses userId -1, the
     * same id that createBuddyUser stores. Returns the generated storage id.
     */
    public static String createLocalGame() {
        Preferences prefs = Preferences.getInstance();

        Game game = new Game();
        game.setStartDate(new Date());
        game.setStartContext(Enums.StartContext.Unknown);
        game.setCurrentPlayerId(prefs.getUserId());
        game.setStatus(3);
        game.setLocal(true);
        game.setWinningPlayerId(-1L);

        GenericPlayer player = new GenericPlayer();
        player.setPlayerName(prefs.getName());
        player.setUserId(prefs.getUserId());
        player.setPlayersTurn(true);

        GenericPlayer buddy = new GenericPlayer();
        buddy.setUserId(-1L);
        buddy.setPlayerName("Player 2");

        ArrayList<GenericPlayer> players = new ArrayList<>();
        players.add(player);
        players.add(buddy);

        game.setPlayers(players);

        GenericTurnConfig config = new GenericTurnConfig();
        config.setGameId("0");
        config.setLocalGame(true);
        config.setPlayers(players);

        BridgeData bridgeData = new BridgeData();
        bridgeData.setConfig(config);

        game.setGameData(bridgeData.toString());

        createBuddyUser();

        // The random UUID serves as both the storage key and the gameId.
        game.setId(UUID.randomUUID().toString());

        Application.getStorage().put(game.getId(), game);

        //set the id of the config and save this baby
        config.setGameId("" + game.getId());
        // The data serialized earlier still held config gameId "0". The id is copied into the
        // config and the data is serialized again, so the stored BridgeData carries the real id.
        game.setGameId("" + game.getId());
        game.setGameData(bridgeData.toString());
        Application.getStorage().put(game.getId(), game);

        return game.getId();
    }

    /**
     * If no player in the config has its turn flag set, the method returns an empty list and
     * nothing is saved.
     */
    public static List<Command> playTurn(Game currentGame, GenericTurnConfig config, GenericTurnResults results) {
        ArrayList<Command> commands = new ArrayList<>();

        // determine who played this turn
        GenericPlayer activePlayer = null;
        // The index counts the players before the first one whose turn flag is set. With flags
        // [false, true] it ends at 1, so me is "Players[1]" and them is "Players[0]".
        int activePlayerIndex = 0;

        for (GenericPlayer player : config.getPlayers()) {
            if (!player.isPlayersTurn()) {
                activePlayerIndex++;
                continue;
            }

            activePlayer = player;
            break;
        }

        // calculate player variables
        String me = activePlayerIndex == 0 ? "Players[0]" : "Players[1]";
        // Only index 0 is told apart. Any other index maps me to Players[1].
        String them = activePlayerIndex == 0 ? "Players[1]" : "Players[0]";
        List<CustomStatistic> activeCustomStatistics;

        if (activePlayer == null) {
            Timber.e("activePlayer null, bailing");
            return commands;
        }

        // set persistent player state
        activeCustomStatistics = CustomStatistic.aggregateStatistics(currentGame.getPlayers().get(activePlayerIndex).getCustomStatistics(), results.getCustomStatistics());
        // Previous custom statistics come from the stored game's player at the same index, not
        // from the config player, and are merged with this turn's statistics. Player-state
        // commands use the "Players[n]." prefix.
        commands.addAll(Command.calculateCommands(me + ".", results.getUpdatePlayerState(), activePlayer.getPersistedPlayerState(), true));

        // set persistent game state
        commands.addAll(Command.calculateCommands("State.", results.getUpdateGameState(), config.getPersistedGameState(), true));

        // build the command
        int[] scores = results.getScores();
        JsonArray scoreUpdates = new JsonArray();

        // Each score is queued for the push and also added both to the config's active player and
        // to the stored game's player, so the two copies stay in step.
        if (scores != null) {
            for (int score : scores) {
                scoreUpdates.add(new JsonPrimitive(score));
                activePlayer.addScore(score);
                currentGame.getPlayers().get(activePlayerIndex).addScore(score); // the game the overlay shows, too
            }
        }

        // Opponent scores only feed the push command and are never added to any player's total.
        int[] buddyScores = results.getOpponentScores();
        JsonArray buddyScoreUpdates = new JsonArray();
        if (buddyScores != null) {
            for (int score : buddyScores) {
                buddyScoreUpdates.add(new JsonPrimitive(score));
            }
        }

        // dump achievements to this poor blurb
        commands.add(new Command("xset", "State.CoreAchievements", JsonParser.getSerializingInstance().toJsonTree(results.getCoreAchievements())));

        // The status must change before endTurn reads the results below, so an EMPTY status
        // reaches it as REQUEST.
        if (results.getDeviceGameStatus() == Enums.DeviceGameStatus.EMPTY) {
            results.setDeviceGameStatus(Enums.DeviceGameStatus.REQUEST);
        }

        commands.add(new Command("xrpush", me + ".Scores", scoreUpdates));

        // Opponent scores are sent only when the resource flag is on and at least one score was
        // given.
        if (Application.getContext().getResources().getBoolean(R.bool.command_send_opponent_scores) && buddyScoreUpdates.size() > 0) {
            commands.add(new Command("xrpush", them + ".Scores", buddyScoreUpdates));
        }

        if (results.getScoreForAward() != null)
            commands.add(new Command("set", me + ".ScoreForAward", new JsonPrimitive(results.getScoreForAward())));

        if (results.getOpponentScoreForAward() != null)
            commands.add(new Command("set", them + ".ScoreForAward", new JsonPrimitive(results.getOpponentScoreForAward())));

        if (activeCustomStatistics != null && activeCustomStatistics.size() > 0)
            commands.add(new Command("xset", me + ".CustomStatistics", JsonParser.getSerializingInstance().toJsonTree(activeCustomStatistics)));

        String lastTurnDescription = results.getLastTurnDescription();
        if (lastTurnDescription != null)
            commands.add(new Command("set", "LastTurnDescription", new JsonPrimitive(lastTurnDescription)));

        // End-turn commands follow all state updates. Afterwards every turn flag is inverted, so
        // with two players the other one now has the turn. The config is then saved with
        // waitingToBeSent set to true.
        commands.addAll(new CommandBuilder().endTurn(results));

        // reverse the players turn
        for (GenericPlayer player : config.getPlayers())
            player.setPlayersTurn(!player.isPlayersTurn());

        // save the game
        saveGame(config, null, results, true, commands);

        return commands;
    }

    /**
     * A null results object is replaced by an empty one. If the game is not in storage, nothing is
     * written.
     */
    public static void saveGame(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results, boolean waitingToBeSent, ArrayList<Command> commands) {
        String id = config.getGameId();

        if (results == null) results = new GenericTurnResults();

        BridgeData bridgeData = new BridgeData();
        bridgeData.setConfig(config);
        bridgeData.setResults(results);
        bridgeData.setState(state);

        // Achievements are attached after setResults but before any toString call, so they end up
        // in the serialized data.
        results.setCoreAchievements(new CoreAchievementsDto(AchievementManager.getInstance().getProgressPerGame(id)));

        // Overwrites every player's userId with its playerId, which changes the caller's config as
        // well.
        for (GenericPlayer player : config.getPlayers())
            player.setUserId(player.getPlayerId());

        // Local, non-tutorial games store no commands and ignore waitingToBeSent.
        if (config.isLocalGame() && !config.isTutorial()) {
            Game game = Application.getStorage().get(id, Game.class);

            if (game != null) {
                game.setLastTurnDescription(results.getLastTurnDescription());
                game.setGameData(bridgeData.toString());
                game.setOnlySummary(false);

                Application.getStorage().put(id, game);
            }
        } else {
            Game game = Application.getStorage().get(id, Game.class);

            if (game != null) {
                // A game already waiting to be sent is not overwritten by a save that is not
                // waiting, so its pending commands survive.
                if (game.isWaitingToBeSent() && !waitingToBeSent)
                    return;

                game.setCommands(commands);
                game.setWaitingToBeSent(waitingToBeSent);
                game.setGameData(bridgeData.toString());
                game.setLastTurnDescription(results.getLastTurnDescription());
                game.setOnlySummary(false);

                Application.getStorage().put(id, game);
            }
        }
    }

    /**
     * The id is turned into a string storage key. Returns null when no game is stored under it,
     * otherwise the parsed game data.
     */
    @Nullable
    public static BridgeData loadGame(long id) {
        Game game = Application.getStorage().get(String.valueOf(id), Game.class);
        if (game == null) return null;

        return BridgeData.fromString(game.getGameData());
    }
}
