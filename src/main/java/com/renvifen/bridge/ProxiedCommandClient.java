/*
 * Forwards each BridgeCommandClient callback it implements, unchanged, to a wrapped client.
 * Subclasses can then override only the callbacks they need to intercept and keep plain delegation
 * for the rest. Each override passes its arguments through in the same order and adds no work of
 * its own. The only state is the wrapped client, which every call reads at the moment it runs.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;

import java.util.Map;

/**
 * The class is abstract, so it is used only through a subclass that supplies the interception
 * behaviour around these pass-through defaults.
 */
public abstract class ProxiedCommandClient implements BridgeCommandClient {
    private static final String TAG = ProxiedCommandClient.class.getCanonicalName();

    /**
     * This is the target of every forwarded call. It is protected and not final, so a subclass may
     * swap it later, and calls made after the swap go to the new client.
     */
    protected BridgeCommandClient internalCommandClient;

    /**
     * There is no null check here. A null client is stored as given and fails with a
     * NullPointerException only when the first callback is forwarded.
     */
    public ProxiedCommandClient(BridgeCommandClient internalCommandClient) {
        this.internalCommandClient = internalCommandClient;
    }

    /**
     * The ready signal goes straight through, so a subclass that needs its own setup on ready must
     * override this and still call super or the wrapped client.
     */
    @Override
    public void onReady() {
        internalCommandClient.onReady();
    }

    @Override
    public void onShowIAP(ShowIapDto showIapDto) {
        internalCommandClient.onShowIAP(showIapDto);
    }

    @Override
    public void onDismissUnity() {
        internalCommandClient.onDismissUnity();
    }

    @Override
    public void onPreloadAd() {
        internalCommandClient.onPreloadAd();
    }

    /**
     * The config, the raw turn map and the results are handed over as the same references, not
     * copies. Any change the wrapped client makes to the map is visible to this caller.
     */
    @Override
    public void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> genericTurn,
            GenericTurnResults turnResults) {
        internalCommandClient.onInterruptRound(config, genericTurn, turnResults);
    }

    @Override
    public void onEndTurn(GenericTurnConfig config, GenericTurnResults turnResults) {
        internalCommandClient.onEndTurn(config, turnResults);
    }

    @Override
    public void onAdjustInventory(GenericTurnResults turnResults) {
        internalCommandClient.onAdjustInventory(turnResults);
    }

    @Override
    public void onPurchaseCommodity(GenericTurnResults turnResults) {
        internalCommandClient.onPurchaseCommodity(turnResults);
    }

    @Override
    public void onTrackEvent(GenericTurnResults turnResults) {
        internalCommandClient.onTrackEvent(turnResults);
    }

    /**
     * This follows the same pass-by-reference rule as onInterruptRound. The shared map instance
     * reaches the wrapped client unchanged.
     */
    @Override
    public void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> genericTurn,
            GenericTurnResults turnResults) {
        internalCommandClient.onInterruptTurnAndDismiss(config, genericTurn, turnResults);
    }

    @Override
    public void onShowChat() {
        internalCommandClient.onShowChat();
    }

    @Override
    public void onEndTutorial() {
        internalCommandClient.onEndTutorial();
    }

    @Override
    public void onMinimizeOverlay() {
        internalCommandClient.onMinimizeOverlay();
    }

    @Override
    public void onMaximizeOverlay() {
        internalCommandClient.onMaximizeOverlay();
    }

    @Override
    public void onShowOverlay() {
        internalCommandClient.onShowOverlay();
    }

    @Override
    public void onShowAd() {
        internalCommandClient.onShowAd();
    }

    @Override
    public void onShowResignDialog() {
        internalCommandClient.onShowResignDialog();
    }

    @Override
    public void onTrackAchievementProgress(ProgressDto progressDto) {
        internalCommandClient.onTrackAchievementProgress(progressDto);
    }

    @Override
    public void onRequestAchievementSummary() {
        internalCommandClient.onRequestAchievementSummary();
    }

    @Override
    public void onPromptUpgrade() {
        internalCommandClient.onPromptUpgrade();
    }

    @Override
    public void onShowEarnCurrencyPrompt() {
        internalCommandClient.onShowEarnCurrencyPrompt();
    }

    @Override
    public void onPromptInternalError() {
        internalCommandClient.onPromptInternalError();
    }

    @Override
    public void onShowAchievements() {
        internalCommandClient.onShowAchievements();
    }

    @Override
    public void onShowDeviceStats() {
        internalCommandClient.onShowDeviceStats();
    }

    @Override
    public void onShowOpponentStats() {
        internalCommandClient.onShowOpponentStats();
    }

    /**
     * The DTO reference is forwarded as received, and a null DTO is passed on without being
     * checked.
     */
    @Override
    public void onCreateGame(CreateGameDto createGameDto) {
        internalCommandClient.onCreateGame(createGameDto);
    }

    @Override
    public void onDownloadContent(DownloadContentDto downloadContentDto) {
        internalCommandClient.onDownloadContent(downloadContentDto);
    }

    @Override
    public void onShowWorld() {
        internalCommandClient.onShowWorld();
    }

    @Override
    public void onPictureBrag() {
        internalCommandClient.onPictureBrag();
    }

    @Override
    public void onShowPopover() {
        internalCommandClient.onShowPopover();
    }

    @Override
    public void onGameSceneLoaded() {
        internalCommandClient.onGameSceneLoaded();
    }
}
