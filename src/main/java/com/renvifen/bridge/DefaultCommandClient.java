/*
 * Gives each command handler an empty body, so any command it receives is ignored. A subclass can
 * then override only the handlers it needs. Handlers with parameters take the payload classes that
 * BridgeMessage declares for the matching command, or the generic turn types for commands without
 * their own class.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;

import java.util.Map;

public class DefaultCommandClient implements BridgeCommandClient {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = DefaultCommandClient.class.getCanonicalName();
    public void onReady(){
    }
    /**
     * ShowIapDto matches the results type declared for code 2.
     */
    public void onShowIAP(ShowIapDto data) {
    }
    public void onDismissUnity() {
    }
    public void onPreloadAd() {
    }
    /**
     * The three arguments mirror BridgeData's config, state and results fields.
     */
    public void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
    }
    public void onEndTurn(GenericTurnConfig config, GenericTurnResults results) {
    }
    /**
     * Receives GenericTurnResults, the results type of DEFAULT_MESSAGE_TYPE.
     */
    public void onAdjustInventory(GenericTurnResults turnResults) {
    }
    public void onPurchaseCommodity(GenericTurnResults turnResults) {
    }
    public void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
    }
    public void onShowChat() {
    }
    public void onShowOpponentStats() {
    }
    public void onEndTutorial() {
    }
    public void onTrackEvent(GenericTurnResults turnResults) {
    }
    public void onMinimizeOverlay() {
    }
    public void onMaximizeOverlay() {
    }
    public void onShowOverlay() {
    }
    public void onShowAd() {
    }
    public void onShowResignDialog() {
    }
    /**
     * ProgressDto matches the results type declared for code 20.
     */
    public void onTrackAchievementProgress(ProgressDto progress) {
    }
    public void onRequestAchievementSummary() {
    }
    public void onShowEarnCurrencyPrompt() {
    }
    public void onPromptUpgrade() {
    }
    public void onPromptInternalError() {
    }
    public void onShowAchievements() {
    }
    public void onShowDeviceStats() {
    }
    /**
     * CreateGameDto matches the results type declared for code 29.
     */
    public void onCreateGame(CreateGameDto data) {
    }
    public void onRedeemDailyBonus() {
    }
    public void onPictureBrag() {
    }
    public void onShowWorld() {
    }
    public void onShowPopover() {
    }
    /**
     * DownloadContentDto matches the results type declared for code 33.
     */
    public void onDownloadContent(DownloadContentDto data) {
    }

    public void onGameSceneLoaded() {
    }
}
