/*
 * Turns a server game response into a Game ready for the bridge, with side effects along the way.
 * Each user in the response is stored by id, the chat room gets the messages, and the game gets
 * its unread count. Players found in the user map get an avatar path and display name. The game's
 * bridge data is then unpacked, its turn config rebuilt, add-on entries merged into the persisted
 * state, and players, unread count, device status and tutorial type copied in. Subclasses can add
 * steps through the final hook.
 */
package com.renvifen.core.modules.game;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.Message;
import com.renvifen.core.modules.game.api.v3.TurnConfigBuilder;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.util.Avatars;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GameGetResponseToGameConverter implements Function<GameGetResponse, Game> {
    private static final String TAG = GameGetResponseToGameConverter.class.getCanonicalName();

    /**
     * The chat step must run before packing, because packing copies the unread count that the chat
     * step set on the game into the config.
     */
    @Override
    public @NotNull Game evaluate(@NotNull GameGetResponse gameGetResponse) {

        Game game = gameGetResponse.getGame();

        HashMap<Long, User> users = gameGetResponse.getUsers();
        storeUsersInMapFromLongToUser(users);
        updateChatRoomForGameGetResponseAndGame(gameGetResponse, game);
        updateAvatarsForPlayersInGameInMapFromLongToUser(game, users);

        packGameDataWithGameGetResponseAndGame(gameGetResponse, game);

        performAdditionalSideEffectsWithGameGetResponseAndGame(gameGetResponse, game);
        return game;
    }

    /**
     * Stores each user with its numeric id as the storage key; an empty map stores nothing.
     */
    private void storeUsersInMapFromLongToUser(@NotNull Map<Long, User> users) {
        Set<Long> userIds = users.keySet();
        IStorage storage = Application.getStorage();
        for (Long userId : userIds) {
            User user = users.get(userId);
            storage.put(userId.longValue(), user);
        }
    }

    private void updateChatRoomForGameGetResponseAndGame(@NotNull GameGetResponse gameGetResponse, @NotNull Game game) {
        game.setUnreadMessageCount(gameGetResponse.getUnreadMessageCount());
        ChatManager instance = ChatManager.getInstance();
        List<Message> messages = gameGetResponse.getMessages();
        // Each Message is turned into a ChatMessage by its own build method, and the whole list
        // goes to the game's room in one call.
        List<ChatMessage> chatMessages = FP.map(new Function<Message, ChatMessage>() {
            @Override
            public @NotNull ChatMessage evaluate(@NotNull Message message) {
                return message.build();
            }
        }, messages);
        instance.getRoomForGameSummary(game).onMessagesLoaded(chatMessages);
    }

    private void updateAvatarsForPlayersInGameInMapFromLongToUser(@NotNull Game game, final Map<Long, User> users) {

        List<GenericPlayer> genericPlayerList = game.getPlayers();
        // Players whose user id is not in the response's user map are filtered out and keep their
        // current image and name.
        Predicate<GenericPlayer> isPlayerInUserMap = new Predicate<GenericPlayer>() {
            @Override
            public boolean apply(GenericPlayer gamePlayer) {
                long userId = gamePlayer.getUserId();
                return users.containsKey(userId);
            }
        };
        List<GenericPlayer> gamePlayerList = FP.filter(isPlayerInUserMap, genericPlayerList);
        for (GenericPlayer player : gamePlayerList) {
            long userId = player.getUserId();
            User user = users.get(userId);
            String imagePath = Avatars.getPathForUserIdAndUrl(userId, user.getPictureUrlMedium());
            player.setImageUrl(imagePath);
            String displayName = user.getDisplayName();
            player.setPlayerName(displayName);
        }
    }

    private void packGameDataWithGameGetResponseAndGame(GameGetResponse gameGetResponse, Game game) {
        // Pack the data back into a string.
        BridgeData bridgeData = BridgeData.fromString(game.getGameData());
        GenericTurnConfig config = buildGenericTurnConfigSettingAllCoreFields((GenericTurnConfig)bridgeData.getConfig());

        Map<String, JsonElement> coreData = config.getPersistedGameState();
        Map<String, JsonElement> addonData = gameGetResponse.getAddons();
        // Add-ons overwrite core entries with the same key: core {a:1} plus add-ons {a:2,b:3}
        // gives {a:2,b:3}. If the config has no state yet, a new map is set on it first. If
        // add-ons are null, the state is left as it was.
        if (addonData != null) {
            if (coreData == null) {
                coreData = new HashMap<String, JsonElement>();
                config.setPersistedGameState(coreData);
            }
            Set<Map.Entry<String, JsonElement>> entries = addonData.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                coreData.put(entry.getKey(), entry.getValue());
            }
        }
        // Add-ons and users are set on the game in every case, even when null.
        game.setAddOns(addonData);
        game.setUsers(gameGetResponse.getUsers());

        // Set players, unread count and whose turn it is.
        List<GenericPlayer> players = game.getPlayers();
        config.setPlayers(players);
        config.setUnReadMessageCount(game.getUnreadMessageCount());
        long currentUserId = game.getCurrentPlayerId();
        // Only the player whose user id equals the current player id is marked as having the turn;
        // with current id 42, players 42 and 7 get true and false.
        for (GenericPlayer player : players)
        {
            player.setPlayersTurn(player.getUserId() == currentUserId);
        }

        String gameId = game.getGameId();
        List<AchievementWithProgressDto> coreAchievements = game.getCoreAchievements();
        // The game's core achievement progress is registered with the achievement manager under
        // the game id.
        AchievementManager.getInstance().setProgressPerGame(gameId, coreAchievements);
        // Import the device game status for this game.
        config.setDeviceGameStatus(game.getDeviceGameStatus());
        config.setTutorialType(game.getTutorialType());
        game.setGameData(bridgeData.toString());
    }

    /**
     * Wraps the config in a TurnConfigBuilder, fills every core field and builds the config used
     * for the rest of the packing.
     */
    private GenericTurnConfig buildGenericTurnConfigSettingAllCoreFields(GenericTurnConfig config) {
        TurnConfigBuilder builder = new TurnConfigBuilder(config);
        builder.setAllCoreFields();
        return builder.build();
    }

    /**
     * Extension point called last, after the game has been packed.
     */
    protected void performAdditionalSideEffectsWithGameGetResponseAndGame(GameGetResponse gameGetResponse, Game game) {
        // No-op in base implementation
    }


}
