/*
 * Callback contract through which Bridge hands commands parsed from the game side to the Java
 * side, one method per routed message type. Bridge calls each method synchronously from
 * dispatchMessageFromBridge, with payloads already cast to the parameter types.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;

import java.util.Map;

public interface BridgeCommandClient {
    void onReady();
    void onShowIAP(ShowIapDto results);
    void onDismissUnity();
    void onPreloadAd();
    /**
     * state is the map from BridgeData.getState, passed unchanged; the same three arguments reach
     * onInterruptTurnAndDismiss.
     */
    void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results);
    void onEndTurn(GenericTurnConfig config, GenericTurnResults results);
    void onAdjustInventory(GenericTurnResults results);
    void onPurchaseCommodity(GenericTurnResults results);
    void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results);
    void onShowChat();
    void onEndTutorial();
    void onTrackEvent(GenericTurnResults results);
    void onMinimizeOverlay();
    void onMaximizeOverlay();
    void onShowOverlay();
    void onShowAd();
    void onShowResignDialog();
    void onTrackAchievementProgress(ProgressDto progress);
    void onRequestAchievementSummary();
    void onPromptUpgrade();
    void onShowEarnCurrencyPrompt();
    void onPromptInternalError();
    void onShowAchievements();
    void onShowDeviceStats();
    void onShowOpponentStats();
    void onPictureBrag();
    void onShowWorld();
    void onCreateGame(CreateGameDto createGameDto);
    void onShowPopover();
    /**
     * Gets the results payload cast to DownloadContentDto; onShowIAP and onCreateGame likewise get
     * their results as a DTO type.
     */
    void onDownloadContent(DownloadContentDto downloadContentDto);
    void onGameSceneLoaded();
    void onRedeemDailyBonus();
}
