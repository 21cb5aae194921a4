/*
 * Carries string messages between the Java side and a game runtime in both directions, with the
 * actual transport left to subclasses through sendStringAcrossBridge. Outgoing BridgeData is
 * posted to the Handler, logged, serialised with toString and handed to the transport. Incoming
 * strings arrive through dispatchMessageFromBridge, are parsed back into BridgeData, logged and
 * routed by message type to one callback on the BridgeCommandClient. logUnityIo writes this
 * traffic in 1024-character chunks, and only when Config.DEBUG is set.
 */
package com.renvifen.bridge;

import android.os.Handler;

import com.renvifen.bridge.log.BridgeMessageLogEventController;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.util.Config;

import timber.log.Timber;

public abstract class Bridge {

    private static final String TAG = Bridge.class.getCanonicalName();

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the Bridge; that thread must have a Looper, and every outgoing send runs on it.
     */
    protected Handler handler = new Handler();
    /**
     * Receives every client-bound command, and it is used without a null check, so
     * setBridgeCommandClient must be called before such a message is dispatched.
     */
    protected BridgeCommandClient bridgeCommandClient;

    public void setBridgeCommandClient(BridgeCommandClient bridgeCommandClient) {
        this.bridgeCommandClient = bridgeCommandClient;
    }

    /**
     * Sub-classes must implement their Bridge
     */
    protected abstract void sendStringAcrossBridge(String scriptString);

    /**
     * Returns at once; logging, serialisation and the transport call all happen later inside the
     * posted Runnable, so outgoing messages go out in posting order on the Handler's thread.
     */
    public void sendBridgeData(final BridgeData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final BridgeData.BridgeMessage message = data.getMessage();
                // A missing message is still sent; it is only logged as NO MESSAGE and skipped by
                // the log event controller.
                if (message == null) {
                    logUnityIo(IO.OUT, "NO MESSAGE");
                } else {
                    logUnityIo(IO.OUT, message.name());
                    BridgeMessageLogEventController.logOutgoingMessage(message);
                }

                // toString runs when the Runnable runs, not at post time, so changes made to data
                // between the post and the run are what gets sent.
                String scriptString = data.toString();
                sendStringAcrossBridge(scriptString);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike sendBridgeData, so callbacks fire on
     * whatever thread hands in the received string.
     */
    protected void dispatchMessageFromBridge(String messageString) {
        BridgeData data = BridgeData.fromString(messageString);

        // Unparseable input is logged and dropped, so no callback fires and nothing is thrown back
        // to the caller.
        if (data == null) {
            Timber.d("JavaBridge::sendScriptString cannot create BridgeData from string: %s", messageString);
            return;
        }

        // The name and the full raw string are logged separately, so a long payload adds one log
        // line per 1024 characters after the name line.
        logUnityIo(IO.IN, data.getMessage().name());
        logUnityIo(IO.IN, messageString);

        BridgeMessageLogEventController.logIncomingMessage(data.getMessage());

        // Each command meant for this side maps to exactly one callback; payloads are cast from
        // getConfig and getResults to the type that callback expects, and a payload of another
        // type throws ClassCastException here.
        switch (data.getMessage()) {
            case COMMAND_NONE:
                Timber.d("JavaBridge::sendScriptString() message is COMMAND_NONE");
                break;

            case COMMAND_CLIENT_READY:
                bridgeCommandClient.onReady();
                break;
            case COMMAND_CLIENT_SHOW_IAP:
                bridgeCommandClient.onShowIAP((ShowIapDto) data.getResults());
                break;
            case COMMAND_CLIENT_DISMISS_UNITY:
                bridgeCommandClient.onDismissUnity();
                break;
            case COMMAND_CLIENT_PRELOAD_AD:
                bridgeCommandClient.onPreloadAd();
                break;
            case COMMAND_CLIENT_INTERRUPT_TURN:
                // Interrupt commands pass the raw state map alongside config and results, whereas
                // END_TURN passes no state.
                bridgeCommandClient.onInterruptRound((GenericTurnConfig) data.getConfig(), data.getState(), (GenericTurnResults) data.getResults());
                break;
            case COMMAND_CLIENT_END_TURN:
                bridgeCommandClient.onEndTurn((GenericTurnConfig) data.getConfig(), (GenericTurnResults) data.getResults());
                break;
            case COMMAND_CLIENT_ADJUST_INVENTORY:
                bridgeCommandClient.onAdjustInventory((GenericTurnResults) data.getResults());
                break;
            case COMMAND_CLIENT_PURCHASE_COMMODITY:
                bridgeCommandClient.onPurchaseCommodity((GenericTurnResults) data.getResults());
                break;
            case COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS:
                bridgeCommandClient.onInterruptTurnAndDismiss((GenericTurnConfig) data.getConfig(), data.getState(), (GenericTurnResults) data.getResults());
                break;
            // These two are counted by logIncomingMessage above but trigger no callback.
            case COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED:
                // IGNORED
                break;
            case COMMAND_CLIENT_LOCAL_GAME_END:
                // IGNORED
                break;
            case COMMAND_CLIENT_SHOW_CHAT:
                bridgeCommandClient.onShowChat();
                break;
            case COMMAND_CLIENT_END_TUTORIAL:
                bridgeCommandClient.onEndTutorial();
                break;
            case COMMAND_CLIENT_TRACK_EVENT:
                bridgeCommandClient.onTrackEvent((GenericTurnResults) data.getResults());
                break;
            case COMMAND_CLIENT_MINIMIZE_OVERLAY:
                bridgeCommandClient.onMinimizeOverlay();
                break;
            case COMMAND_CLIENT_MAXIMIZE_OVERLAY:
                bridgeCommandClient.onMaximizeOverlay();
                break;
            case COMMAND_CLIENT_SHOW_OVERLAY:
                bridgeCommandClient.onShowOverlay();
                break;
            case COMMAND_CLIENT_SHOW_AD:
                bridgeCommandClient.onShowAd();
                break;
            case COMMAND_CLIENT_SHOW_RESIGN_DIALOG:
                bridgeCommandClient.onShowResignDialog();
                break;
            case COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS:
                bridgeCommandClient.onTrackAchievementProgress((ProgressDto) data.getResults());
                break;
            case COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY:
                bridgeCommandClient.onRequestAchievementSummary();
                break;
            case COMMAND_CLIENT_PROMPT_UPGRADE:
                bridgeCommandClient.onPromptUpgrade();
                break;
            case COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT:
                bridgeCommandClient.onShowEarnCurrencyPrompt();
                break;
            case COMMAND_CLIENT_PROMPT_INTERNAL_ERROR:
                bridgeCommandClient.onPromptInternalError();
                break;
            case COMMAND_CLIENT_SHOW_ACHIEVEMENTS:
                bridgeCommandClient.onShowAchievements();
                break;
            case COMMAND_CLIENT_SHOW_DEVICE_STATS:
                bridgeCommandClient.onShowDeviceStats();
                break;
            case COMMAND_CLIENT_SHOW_OPPONENT_CHATS:
                bridgeCommandClient.onShowOpponentStats();
                break;
            case COMMAND_CLIENT_PICTURE_BRAG:
                bridgeCommandClient.onPictureBrag();
                break;
            case COMMAND_CLIENT_SHOW_WORLD:
                bridgeCommandClient.onShowWorld();
                break;
            case COMMAND_CLIENT_CREATE_GAME:
                bridgeCommandClient.onCreateGame((CreateGameDto) data.getResults());
                break;
            case COMMAND_CLIENT_SHOW_POPOVER:
                bridgeCommandClient.onShowPopover();
                break;
            case COMMAND_CLIENT_DOWNLOAD_CONTENT:
                bridgeCommandClient.onDownloadContent((DownloadContentDto) data.getResults());
                break;
            case COMMAND_CLIENT_GAME_SCENE_LOADED:
                bridgeCommandClient.onGameSceneLoaded();
                break;
            case COMMAND_CLIENT_REDEEM_DAILY_BONUS:
                bridgeCommandClient.onRedeemDailyBonus();
                break;

            // Messages addressed to the game side; only logged here
            case COMMAND_UNITY_DID_DISMISS_IAP:
            case COMMAND_UNITY_NEW_TURN:
            case COMMAND_UNITY_RESTORE_TURN:
            case COMMAND_UNITY_UPDATE_INVENTORY:
            case REQUEST_UNITY_INTERRUPT_TURN:
            case COMMAND_UNITY_CORE_READY:
            case COMMAND_UNITY_WILL_DISMISS_UNITY:
            case COMMAND_UNITY_UNPAUSE:
            case COMMAND_UNITY_START_TUTORIAL:
            case COMMAND_UNITY_BACK_BUTTON_PRESSED:
            case COMMAND_UNITY_PAUSE:
            case COMMAND_UNITY_CHAT_UPDATE:
            case COMMAND_UNITY_AD_WILL_SHOW:
            case COMMAND_UNITY_AD_WILL_DISMISS:
            case COMMAND_UNITY_SHOW_HARNESS:
            case COMMAND_UNITY_DISMISS_HARNESS:
            case COMMAND_UNITY_ACHIEVEMENT_COMPLETE:
            case COMMAND_UNITY_ACHIEVEMENT_SUMMARY:
            case COMMAND_UNITY_IAP_WILL_SHOW:
            case COMMAND_UNITY_IAP_WILL_DISMISS:
            case COMMAND_UNITY_CHAT_WILL_SHOW:
            case COMMAND_UNITY_CHAT_WILL_DISMISS:
            case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW:
            case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS:
            case COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT:
                Timber.d("JavaBridge::sendScriptString() ToGame message sent to Core! Message = %s",
                        data.getMessage().name());
                break;

            // Reached only for enum constants that no case above lists; such messages are logged
            // by name and otherwise dropped.
            default:
                Timber.d("JavaBridge::sendScriptString() unknown message = %s forgot to update parser?", data.getMessage().name());
                break;
        }
    }

    /**
     * Direction tag written at the start of each chunk that logUnityIo prints.
     */
    public enum IO {
        IN,
        OUT
    }

    /**
     * Prints message in 1024-character slices; for length 2500 it prints [0,1024) and [1024,2048)
     * with a ' ; ' separator, then [2048,2500) with ' : '. A length of exactly 1024 takes the else
     * branch at once and prints a single ' : ' line, and an empty message prints nothing.
     */
    public void logUnityIo(IO io, String message) {
        // With Config.DEBUG off nothing is logged and the message is not scanned.
        if (Config.DEBUG) {
            int i = 0;
            while (i < message.length()) {
                int logChunkSize = 1024;
                if (i + logChunkSize < message.length()) {
                    // Log up to the max printable length
                    Timber.i("%s ; %s", io.name(), message.substring(i, i + logChunkSize));
                } else {
                    // The remaining string is shorter than max, so log it all
                    Timber.i("%s : %s", io.name(), message.substring(i));
                }
                // Advancing by the full chunk size after the final partial slice pushes i past the
                // length and ends the loop.
                i += logChunkSize;
            }
        }
    }

}
