/*
 * Carries the settings and state handed to a game when a turn starts: game id, player list, saved
 * game state, inventory, tournament, audio and app settings, unread chat data and more. Every
 * field is marked @Expose for Gson. The class is a plain holder whose setters store the given
 * references without copying. Builders such as MultiplayerTurnConfigBuilder fill one through their
 * config field, reading the players list and updating each entry in place. Only clientVersion and
 * documentsUrl get values at construction.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.modules.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.AppVersion;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.chat.model.BridgeChatMessage;

import java.util.List;
import java.util.Map;

public class GenericTurnConfig {

    @Expose
    private String gameId;

    /**
     * Protected, so subclasses can reach it directly. It starts null, so code that loops over it,
     * as the multiplayer builder does, needs it set first.
     */
    @Expose
    protected List<GenericPlayer> players;

    @Expose
    private boolean isLocalGame;

    /**
     * Stored as given, so later changes to the caller's map show up here too.
     */
    @Expose
    private Map<String, JsonElement> persistedGameState;

    @Expose
    private boolean isTutorial;

    @Expose
    private Inventory inventory;

    /**
     * Stays 0 until setWinningPlayerId is called.
     */
    @Expose
    private long winningPlayerId;

    @Expose
    private Enums.DeviceGameStatus deviceGameStatus;

    @Expose
    private List<StoreCommodity> commodity;

    @Expose
    private boolean facebookConnected;

    @Expose
    private boolean musicOn;

    @Expose
    private boolean soundOn;

    @Expose
    private boolean isNewUser;

    @Expose
    private Map<String, String> appSettings;

    /**
     * The multiplayer builder sets this from the game's current turn number.
     */
    @Expose
    private int currentTurnIndex;

    @Expose
    private boolean useSplitView = false;

    @Expose
    private TournamentDto tournament;

    /**
     * Evaluated for each new instance: an AppVersion built from Config.VERSION is passed to
     * AppVersion.MAJOR_MINOR and the result is turned into a string. setClientVersion can replace
     * it afterwards.
     */
    @Expose
    private String clientVersion = AppVersion.MAJOR_MINOR.evaluate(new AppVersion(Config.VERSION)).toString();

    @Expose
    private String bundleUrl;

    @Expose
    private V4AchievementResponseDto achievements;

    @Expose
    private Enums.StartContext startGameContext;

    @Expose
    private List<BridgeChatMessage> unreadMessages;

    @Expose
    private Enums.TutorialType tutorialType;

    /**
     * Evaluated on each construction from the application context; no setter changes it
     * afterwards.
     */
    @Expose
    private String documentsUrl = ContentDownloader.getDestinationFolderAbsolutePath(Application.getContext());

    /**
     * Kept apart from unreadMessages. The multiplayer builder sets both from the same chat room,
     * so they agree only when they are set together.
     */
    @Expose
    private int unReadMessageCount;

    /**
     * Boxed so it can stay null when no round was set. The Integer setter accepts null; the int
     * setter always stores a value.
     */
    @Expose
    private Integer newUserFlowCurrentRound;

    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Returns the live list, so edits made by callers change this config.
     */
    public List<GenericPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<GenericPlayer> players) {
        this.players = players;
    }

    public boolean isLocalGame() {
        return isLocalGame;
    }

    public void setLocalGame(boolean isLocalGame) {
        this.isLocalGame = isLocalGame;
    }

    public Map<String, JsonElement> getPersistedGameState() {
        return persistedGameState;
    }

    public void setPersistedGameState(Map<String, JsonElement> persistedGameState) {
        this.persistedGameState = persistedGameState;
    }

    public boolean isTutorial() {
        return isTutorial;
    }

    public void setTutorial(boolean isTutorial) {
        this.isTutorial = isTutorial;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public V4AchievementResponseDto getAchievements() {
        return achievements;
    }

    public void setAchievements(V4AchievementResponseDto achievements) {
        this.achievements = achievements;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        return deviceGameStatus;
    }

    public void setDeviceGameStatus(Enums.DeviceGameStatus deviceGameStatus) {
        this.deviceGameStatus = deviceGameStatus;
    }

    public List<StoreCommodity> getCommodity() {
        return commodity;
    }

    public void setCommodity(List<StoreCommodity> commodity) {
        this.commodity = commodity;
    }

    public void setFacebookConnected(boolean isConnected) {
        this.facebookConnected = isConnected;
    }

    /**
     * Sets both audio flags in one call; setMusicOn and setSoundOn change them one at a time.
     */
    public void setSoundSettings(boolean musicOn, boolean soundOn) {
        this.musicOn = musicOn;
        this.soundOn = soundOn;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setAppSettings(Map<String, String> settings) {
        this.appSettings = settings;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public void setStartGameContext(Enums.StartContext startContext) {
        this.startGameContext = startContext;
    }

    public void setCurrentTurnIndex(int currentTurnIndex) {
        this.currentTurnIndex = currentTurnIndex;
    }

    public List<BridgeChatMessage> getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(List<BridgeChatMessage> unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public void setUseSplitView(boolean useSplitView) {
        this.useSplitView = useSplitView;
    }

    /**
     * An int argument resolves to this overload, while a null can only go through the Integer
     * overload below.
     */
    public void setNewUserFlowCurrentRound(int newUserFlowCurrentRound) {
        this.newUserFlowCurrentRound = newUserFlowCurrentRound;
    }

    public Enums.StartContext getStartGameContext() {
        return startGameContext;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isFacebookConnected() {
        return facebookConnected;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public Map<String, String> getAppSettings() {
        return appSettings;
    }

    public int getCurrentTurnIndex() {
        return currentTurnIndex;
    }

    public boolean isUseSplitView() {
        return useSplitView;
    }

    public TournamentDto getTournament() {
        return tournament;
    }

    public Integer getNewUserFlowCurrentRound() {
        return newUserFlowCurrentRound;
    }

    public void setNewUserFlowCurrentRound(Integer newUserFlowCurrentRound) {
        this.newUserFlowCurrentRound = newUserFlowCurrentRound;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
