/*
 * Turns push messages into system notifications and clears them again. notifyForPush maps the push
 * type to a fixed notification id and builds a base notification with title, text, time, sound and
 * large icon. It then attaches a tap intent for the screen that matches the type, and adds a
 * type-specific style and action buttons before posting. Pushes that map to the same id replace
 * one another on screen. The static clearNotifications methods cancel by those same ids, or cancel
 * all of the app's notifications at once.
 */
package com.renvifen.core.modules.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.settings.SettingsController;
import com.renvifen.core.push.Message;
import com.renvifen.core.push.PushType;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.FireableAnalyticsEvent;
import com.renvifen.core.util.analytics.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class NotificationController {

    //******************************************************************************************************
    // Constants
    //******************************************************************************************************
    public static final int MESSAGE_STATE = 1 << 1, GAME_STATE = 1 << 0, PROMO_STATE = 1 << 2;
    /**
     * Ids passed to NotificationManager.notify. PROMO_NOTIFICATION is shared by promo and social
     * pushes, and SKIN_NOTIFICATION has no matching state flag, so clearNotifications removes it
     * only through ALL.
     */
    public static final int MESSAGE_NOTIFICATION = 10, GAME_NOTIFICATION = 20, PROMO_NOTIFICATION = 30, SKIN_NOTIFICATION = 40;
    /**
     * ALL is 7, the three state bits ORed together (1 | 2 | 4).
     */
    public static final int ALL = GAME_STATE | MESSAGE_STATE | PROMO_STATE;

    //******************************************************************************************************
    // Instance Fields
    //******************************************************************************************************
    Preferences preferences = Preferences.getInstance();

    //******************************************************************************************************
    // Static Methods
    //******************************************************************************************************
    public static void clearNotifications() {
        // ALL takes the cancelAll path, which also removes tagged local notifications and
        // skin-gift notifications that no single state reaches.
        clearNotifications(ALL);
    }

    /**
     * Matches state exactly. ALL cancels every notification of the app, and GAME_STATE,
     * MESSAGE_STATE and PROMO_STATE cancel their own id. Any other value, such as a mix of two
     * bits, cancels nothing.
     */
    public static void clearNotifications(int state) {
        NotificationManager mNotificationManager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (state == ALL) {
            mNotificationManager.cancelAll();
            return;
        }
        // cancel(int) removes only untagged notifications with that id, which is how
        // updateNotification posts them.
        if (state == GAME_STATE) mNotificationManager.cancel(GAME_NOTIFICATION);
        if (state == MESSAGE_STATE) mNotificationManager.cancel(MESSAGE_NOTIFICATION);
        if (state == PROMO_STATE) mNotificationManager.cancel(PROMO_NOTIFICATION);
    }

    //******************************************************************************************************
    // Public Methods
    //******************************************************************************************************
    public void notifyForPush(Message message) {
        updateNotification(message);
    }

    //******************************************************************************************************
    // Private Methods: Notification
    //******************************************************************************************************
    private void updateNotification(Message message) {
        // Types not listed in getNotificationType, such as TOURNAMENT_INVITE, get id 0 and so
        // replace one another.
        int notificationType = getNotificationType(message.getType());
        NotificationManager mNotificationManager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The base builder comes first and the tap intent second. The style step runs last because
        // it may replace the content title and adds action buttons on top of the base.
        NotificationCompat.Builder builder = createDefaultBuilder(message, message.getType().isSoundEnabled());
        builder.setContentIntent(createPendingIntent(message));
        builder = setBuilderStyle(builder, message);

        // A SecurityException from notify is logged, and the push is then dropped without any
        // notification.
        try {
            mNotificationManager.notify(notificationType, builder.build());
        } catch (SecurityException ex) {
            Timber.e(ex, "Caught security exception");
        }
    }

    //******************************************************************************************************
    // Private Methods: Styles
    //******************************************************************************************************
    private NotificationCompat.Builder setBuilderStyle(NotificationCompat.Builder builder, Message message) {
        Resources resources = Application.getContext().getResources();
        switch (message.getType()) {
            case MESSAGE_NEW: {
                ArrayList<Message> unreadMessages = getUnreadMessages();
                int unreadMessagesCount = unreadMessages.size();
                if (unreadMessagesCount > 1) {

                    builder.setContentTitle(resources.getString(R.string.notification_you_have_unread_messages, unreadMessagesCount));
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                    // At most five lines are added. With 8 unread messages, indices 0 to 4 become
                    // lines and the summary reports the remaining 3.
                    for (int i = 0; i < unreadMessagesCount && i < 5; i++) {
                        inboxStyle.addLine(resources.getString(R.string.notification_individual_message, unreadMessages.get(i).getSenderName(), unreadMessages.get(i).getText()));
                    }
                    if (unreadMessagesCount > 5) inboxStyle.setSummaryText(resources.getString(R.string.notification_and_more, unreadMessagesCount - 5));
                    builder.setStyle(inboxStyle);
                } else {
                    // With one or no unread message, the push text itself is shown as expanded
                    // text.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
                }

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // Action intents use request code 0 with FLAG_UPDATE_CURRENT, except the turn chat
                // action, which uses GAME_NOTIFICATION. Any two that match apart from extras
                // therefore share one PendingIntent, and the latest extras win.
                builder.addAction(R.drawable.icon_notification_chat, resources.getString(R.string.chat_back), PendingIntent.getActivity(Application.getContext(), 0, new Intents.Builder("chat.VIEW").add("game.id", getGameId(message)).add("com.renvifen.core.push.senderId", message.getSenderId()).add("com.renvifen.core.push.recipientId", message.getRecipientId()).toIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                builder.addAction(R.drawable.icon_notification_invite, resources.getString(R.string.invite_friends), PendingIntent.getActivity(Application.getContext(), 0, new Intents.Builder("invite.VIEW").add("inviteContext", InviteContext.NotificationAction).toIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            }
            case TURN: {
                // The sender is always appended last, so the count is at least 1, and the inbox
                // branch needs at least one other stored game where it is your turn.
                ArrayList<Long> playableOpponents = getPlayableOpponentIds(message);
                int playableOpponentCount = playableOpponents.size();
                if (playableOpponentCount > 1) {
                    builder.setContentTitle(resources.getString(R.string.notification_you_have_turns, playableOpponentCount));
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                    Long opponentId;
                    String opponentName;
                    // Walks backward from the last entry, which is the sender, and stops after
                    // five. With 7 ids the loop visits indices 6 down to 2, and the summary
                    // reports 2 more.
                    for (int i = playableOpponentCount - 1; i >= 0 && i >= playableOpponentCount - 5; i--) {
                        opponentId = playableOpponents.get(i);
                        // Names come from the stored User when there is one. Otherwise only the
                        // sender slot at index count - 1 falls back to the push's sender name or a
                        // name parsed from the text, and other unknown opponents get the generic
                        // new-challenger string.
                        User user = Application.getStorage().get(String.valueOf(opponentId), User.class);
                        if (user != null) {
                            opponentName = user.getDisplayName();
                        } else if (i == playableOpponentCount - 1) {
                            opponentName = message.getSenderName();
                            if (opponentName == null) opponentName = parseName(message.getText());
                        } else {
                            opponentName = resources.getString(R.string.notification_new_challenger);
                        }
                        inboxStyle.addLine(resources.getString(R.string.notification_your_move_with, opponentName));
                    }
                    if (playableOpponentCount > 5)
                        inboxStyle.setSummaryText(resources.getString(R.string.notification_and_more, playableOpponentCount - 5));
                    builder.setStyle(inboxStyle);
                } else {
                    // With only the sender in the list, the push text is shown expanded instead of
                    // as a list.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
                }
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.addAction(R.drawable.icon_notification_play, resources.getString(R.string.play_turn), PendingIntent.getActivity(Application.getContext(), 0, new Intents.Builder("game.VIEW").add("game.id", message.getGameId()).toIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                builder.addAction(R.drawable.icon_notification_chat, resources.getString(R.string.chat_back), PendingIntent.getActivity(Application.getContext(), GAME_NOTIFICATION, new Intents.Builder("chat.VIEW").add("game.id", message.getGameId()).add("com.renvifen.core.push.senderId", message.getSenderId()).add("com.renvifen.core.push.recipientId", message.getRecipientId()).toIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            }
            case SKIN_GIFTED: {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
                // In the DiceUltimate bundle both buttons open the store filtered to Themes. Other
                // bundles get a single button that opens the market page for the
                // com.renvifen.dice.ultimate package.
                if (Config.BUNDLE == Enums.Bundle.DiceUltimate) {
                    builder.addAction(R.drawable.icon_notification_play, resources.getString(R.string.gift_back), PendingIntent.getActivity(Application.getContext(), 0, new Intents.Builder("store.VIEW").add("store.commodity.extra.filter.commoditycategorykey", CommodityCategoryKey.Themes).toIntent(),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    builder.addAction(R.drawable.icon_notification_play, resources.getString(R.string.apply_skin), PendingIntent.getActivity(Application.getContext(), 0, new Intents.Builder("store.VIEW").add("store.commodity.extra.filter.commoditycategorykey", CommodityCategoryKey.Themes).toIntent(),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    builder.addAction(R.drawable.icon_notification_play, resources.getString(R.string.get_dice_ultimate), PendingIntent.getActivity(Application.getContext(), 0, new Intent(Intent.ACTION_VIEW, Uri.parse(Update.getMarketLinkForPackage("com.renvifen.dice.ultimate"))),
                            PendingIntent.FLAG_UPDATE_CURRENT));
                }

                break;
            }
            default:
                // Every other type, including PROMO, SOCIAL_PUSH and TOURNAMENT_INVITE, gets
                // expanded text and no action buttons.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
                break;
        }
        return builder;
    }

    //******************************************************************************************************
    // Private Methods: Helpers
    //******************************************************************************************************
    private ArrayList<Message> getUnreadMessages() {
        // Unread messages are not tracked locally, so this is always empty
        return new ArrayList<>();
    }

    /**
     * Collects opponent ids from stored non-tournament games where it is really your turn,
     * skipping the game this push is about. The sender is then appended, so a sender who is also
     * the opponent in another listed game appears twice.
     */
    private ArrayList<Long> getPlayableOpponentIds(Message message) {
        long myId = preferences.getUserId();
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Game game : Application.getStorage().getAll(Game.class)) {
            if (!game.isTournament() && game.isReallyYourTurn(myId) && !game.getGameId().equals(message.getGameId()))
                ids.add(game.getOpponentUserId(myId));
        }
        ids.add(message.getSenderId());
        return ids;
    }

    /**
     * PROMO and SOCIAL_PUSH both map to PROMO_NOTIFICATION, so one replaces the other on screen.
     * Any unlisted type returns 0. The result also serves as the request code of the tap intent.
     */
    private int getNotificationType(PushType pushType) {
        switch (pushType) {
            case MESSAGE_NEW:
                return NotificationController.MESSAGE_NOTIFICATION;
            case TURN:
                return NotificationController.GAME_NOTIFICATION;
            case SKIN_GIFTED:
                return NotificationController.SKIN_NOTIFICATION;
            case PROMO:
                return NotificationController.PROMO_NOTIFICATION;
            case SOCIAL_PUSH:
                return NotificationController.PROMO_NOTIFICATION;
        }
        return 0;
    }

    private PendingIntent createPendingIntent(Message message) {
        Intents.Builder intentBuilder;
        switch (message.getType()) {
            case MESSAGE_NEW: {
                intentBuilder = new Intents.Builder("chat.VIEW");
                String gameId = getGameId(message);
                // With no game id found, the target becomes the home screen, but the same extras,
                // including the empty or null game id, are still added.
                if (gameId == null || gameId.length() == 0) {
                    intentBuilder = new Intents.Builder("home.VIEW");
                }
                intentBuilder.add("game.id", gameId);
                intentBuilder.add("com.renvifen.core.push.recipientId", message.getRecipientId());
                intentBuilder.add("com.renvifen.core.push.senderId", message.getSenderId());
                String opponentDisplayName = message.getSenderName();
                // When the push carries no sender name, the display name falls back to the part of
                // the text from its last space onward.
                if (opponentDisplayName == null) {
                    opponentDisplayName = parseName(message.getText());
                }
                intentBuilder.add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, opponentDisplayName);
                intentBuilder.add("com.renvifen.core.chat.isloadedfrompush", true);
                break;
            }
            case TURN: {
                intentBuilder = new Intents.Builder("game.VIEW");
                intentBuilder.add("game.id", message.getGameId());
                break;
            }
            case PROMO: {
                intentBuilder = new Intents.Builder("home.VIEW");
                // The promo sync and the forced launch happen now, while the notification is being
                // built, not when it is tapped.
                PromoController.forceSync();
                PromoController.setForceLaunchPromo(message.getPromoId());
                intentBuilder.add("promo.id", message.getPromoId());
                break;
            }
            case SOCIAL_PUSH: {
                intentBuilder = new Intents.Builder("home.VIEW");
                intentBuilder.add("social.senderName", message.getSenderName());
                intentBuilder.add("social.senderId", message.getSenderId());
                break;
            }
            case TOURNAMENT_INVITE: {
                intentBuilder = new Intents.Builder("home.VIEW");
                intentBuilder.add("tournament.invite", true);
                intentBuilder.add("invite.text", message.getText());
                break;
            }
            default: {
                intentBuilder = new Intents.Builder("home.VIEW");
                break;
            }
        }

        // Every tap intent carries a PUSH_open analytics event with the push type name and the
        // push id.
        intentBuilder.add(new FireableAnalyticsEvent(Analytics.PUSH_open, new Params().put("type", message.getType().name()).put("pushId", message.getPushId())));

        Intent intent = intentBuilder.toIntent();
        // On large tablets, an existing instance of the target activity is reused and the
        // activities above it are cleared. Other devices start the target in a new task.
        if (Config.isLargeTablet()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The request code is the notification id: FLAG_CANCEL_CURRENT discards only the tap of the
        // notification this one replaces, and the taps of other notifications still showing keep working.
        return PendingIntent.getActivity(Application.getContext(), getNotificationType(message.getType()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String getGameId(Message message) {
        String gameId = message.getGameId();
        // Only an empty or null game id triggers the search. It looks through stored games whose
        // status is neither 2 nor 6 for ones that include the sender as a player, and keeps the
        // one with the latest last-move date.
        if (gameId == null || gameId.length() == 0) {
            try {
                // A blank game dated at the epoch is the starting best, so a matching game with a
                // later date replaces it. When nothing matches, the blank game's id is returned.
                Game mostRecentGame = new Game();
                mostRecentGame.setLastTurnDate(new Date(0));
                for (Game game : Application.getStorage().getAll(Game.class)) {
                    if (game.getStatus() != 2 && game.getStatus() != 6) {
                        for (GenericPlayer player : game.getPlayers()) {
                            if (player != null && player.getUserId() == message.getSenderId()) {
                                // A matching game with no move date is stamped with the current
                                // time through setLastTurnDate before the date comparison that
                                // follows.
                                if (game.getLastMoveDate() == null) {
                                    game.setLastTurnDate(new Date());
                                }
                                if (game.getLastMoveDate().after(mostRecentGame.getLastMoveDate())) {
                                    mostRecentGame = game;
                                }
                            }
                        }
                    }
                }
                gameId = mostRecentGame.getGameId();
            } catch (IllegalStateException ex) {
                Timber.e(ex, "string");
            }
        }
        return gameId;
    }

    private NotificationCompat.Builder createDefaultBuilder(Message message, boolean notificationSound) {

        // Sound is set only when both this setting and the push type's own sound flag are true, as
        // checked further down.
        boolean pushNotificationsEnabled = SettingsController.areNotificationSoundsEnabled();
        String title = message.getAndroidTitle();
        if (title == null) title = Application.getContext().getResources().getString(R.string.app_name);
        String text = message.getAndroidText();
        if (text == null) text = message.getText();
        // The ticker includes the title only when the push supplied an Android title, so the
        // app-name fallback never appears in the ticker.
        String ticker = (message.getAndroidTitle() == null ? text : (message.getAndroidTitle() + " " + text));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getContext()).setContentTitle(title).setContentText(text).setTicker(ticker).setSmallIcon(R.drawable.notification_icon);

        long notificationTime = message.getTimestamp().getTime();
        // The push timestamp is used only when it lies within seven days of now in either
        // direction (604,800,000 ms). A push stamped eight days ago keeps the builder's default
        // time.
        if (Math.abs(new Date().getTime() - notificationTime) < 7L * 24 * 60 * 60 * 1000) {
            builder.setWhen(notificationTime);
        }

        if (pushNotificationsEnabled && notificationSound) {
            Uri sound = Uri.parse("android.resource://" + Application.getContext().getPackageName() + "/" + R.raw.notification);
            builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
        }

        // Without the VIBRATE permission, the defaults are limited to lights, so the notification
        // asks for no default vibration.
        if (Application.getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_DENIED) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        boolean largeIconSet = false;
        // The large icon is the sender's cached medium avatar when a stored user and a local
        // avatar file both exist, and the launcher icon otherwise.
        User sender = Application.getStorage().get(String.valueOf(message.getSenderId()), User.class);
        if (sender != null) {
            if (sender.getPictureUrlMedium() != null) {
                File avatar = Avatars.getFile(sender.getPictureUrlMedium());
                if (avatar != null) {
                    builder.setLargeIcon(BitmapFactory.decodeFile(avatar.getAbsolutePath()));
                    largeIconSet = true;
                }
            }
        }

        if (!largeIconSet) {
            builder.setLargeIcon(BitmapFactory.decodeResource(Application.getContext().getResources(), com.renvifen.core.R.drawable.ic_launcher));
        }
        return builder;
    }

    private static String parseName(String text) {
        // Takes the text from the last space onward as the name
        int indexOfSpace = text.lastIndexOf(" ");
        // The result keeps the leading space, so "a b c" gives " c". Text with no space, or whose
        // only space is at index 0, gives an empty string.
        if (indexOfSpace > 0) text = text.substring(indexOfSpace);
        else text = "";
        return text;
    }

}
