/*
 * Posts and clears the app's system notifications for incoming push messages. notifyForPush builds
 * one notification from a Message: its text, a recent timestamp, an optional sound, the sender's
 * cached picture and a tap action picked by the message type value. It posts the result under one
 * of three fixed ids. clearNotifications maps single state flags to those ids, so a later push of
 * the same kind replaces the earlier one and clearing removes it. Both methods reach the system
 * service and preferences through the application context.
 */
package com.renvifen.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.jarcore.GameContext;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

public class NotificationController {
    /**
     * Notification ids passed to NotificationManager; each kind reuses its id, so only one
     * notification per id is shown at a time.
     */
    public static final int MESSAGE_NOTIFICATION = 10;
    public static final int GAME_NOTIFICATION = 20;
    public static final int PROMO_NOTIFICATION = 30;
    /**
     * Bit flags for clearNotifications; ALL is 7.
     */
    public static final int GAME_STATE = 1;
    public static final int MESSAGE_STATE = 1 << 1;
    public static final int PROMO_STATE = 1 << 2;
    public static final int ALL = GAME_STATE | MESSAGE_STATE | PROMO_STATE;
    private static final String TAG = NotificationController.class.getCanonicalName();

    public static void clearNotifications() {
        clearNotifications(ALL);
    }

    /**
     * Flags are matched by equality, so only ALL or exactly one flag has an effect; a value such
     * as 3 (GAME_STATE | MESSAGE_STATE) cancels nothing.
     */
    public static void clearNotifications(int type) {
        NotificationManager mNotificationManager = (NotificationManager) Application.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll also removes any notification the app posted under another id.
        if (type == ALL) {
            mNotificationManager.cancelAll();
        } else {
            if (type == GAME_STATE) {
                mNotificationManager.cancel(GAME_NOTIFICATION);
            }
            if (type == MESSAGE_STATE) {
                mNotificationManager.cancel(MESSAGE_NOTIFICATION);
            }
            if (type == PROMO_STATE) {
                mNotificationManager.cancel(PROMO_NOTIFICATION);
            }
        }
    }

    public static void notifyForPush(Message m) {
        NotificationManager mNotificationManager = (NotificationManager) Application.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        // Sound is on unless the user preference is stored as false.
        boolean notificationSoundOn = prefs.getBoolean("notificationSoundsPref", true);
        mBuilder = new NotificationCompat.Builder(Application.getContext())
                .setContentTitle(m.getText())
                .setContentText(m.getText())
                .setTicker(m.getText())
                .setSmallIcon(R.drawable.notification_icon);

        // Don't set the when if it is old news (more than a week away)
        long when = m.getTimestamp().getTime();
        long now = new Date().getTime();
        // The window is 604,800,000 ms either side of now; a message stamped 8 days ago differs by
        // 691,200,000 ms, so no when is set.
        if (Math.abs(now - when) < 604800d * 1000) {
            mBuilder.setWhen(when);
        }

        if (notificationSoundOn) {
            mBuilder.setSound(Uri.parse("android.resource://"
                    + Application.getContext().getPackageName() + "/" + R.raw.notification),
                    AudioManager.STREAM_NOTIFICATION);
        }

        // Only an image already in the disc cache is used; nothing is downloaded, so a missing or
        // uncached picture just leaves the large icon unset.
        Dao<User, Long> playerDao = Application.getHelper().getUserDao();
        try {
            User player = playerDao.queryForId(m.getSenderId());
            if (player != null) {
                if (player.getPictureUrlMedium() != null) {
                    File cached = DiscCacheUtil.findInCache(player.getPictureUrlMedium(), ImageLoader.getInstance().getDiscCache());
                    if (cached != null) {
                        Bitmap photo = BitmapFactory.decodeFile(cached.getAbsolutePath());
                        mBuilder.setLargeIcon(photo);
                    }
                }
            }
        } catch (SQLException e) {
            // A lookup failure is logged and the notification is still posted without the picture.
            GameContext.getInstance().log().e(TAG, "Caught SQL exception loading image for user");
        }

        // Type value 200 opens chat for the game with both user ids and a display name taken from
        // the text.
        if (m.getType().getValue() == 200) {
            Intents.Builder builder = new Intents.Builder("chat.VIEW");
            builder.add("game.id", m.getGameId());
            builder.add("com.renvifen.core.push.recipientId", Long.valueOf(m.getRecipientId()));
            builder.add("com.renvifen.core.push.senderId", Long.valueOf(m.getSenderId()));
            builder.add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, parseName(m.getText()));
            Intent notifyIntent = builder.toIntent();
            // Launch in a new task since this starts outside of an activity
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With request code 0, FLAG_CANCEL_CURRENT cancels any existing pending intent for an
            // equal intent, so this one carries the new extras instead of the old ones.
            PendingIntent onClickIntent = PendingIntent.getActivity(Application.getContext(), 0,
                    notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(m.getText());
            bigTextStyle.setSummaryText(m.getText());
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentIntent(onClickIntent);
            mNotificationManager.notify(MESSAGE_NOTIFICATION, mBuilder.build());

        } else if (m.getType().getValue() == 100 || m.getType().getValue() == 102
                || m.getType().getValue() == 101 || m.getType().getValue() == 103) {
            // Type values 100 to 103 open the game view for the message's game and post under
            // GAME_NOTIFICATION without the big text style.
            Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", m.getGameId());

                Intent notifyIntent = builder.toIntent();
                // Launch in a new task since this starts outside of an activity
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent onClickIntent = PendingIntent.getActivity(Application.getContext(),
                        0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(onClickIntent);
                mNotificationManager.notify(GAME_NOTIFICATION, mBuilder.build());
            } else {
            // Any other type goes to the home view and defaults to GAME_NOTIFICATION, sharing that
            // slot with game pushes.
            int notifyId = GAME_NOTIFICATION;
            Intents.Builder builder = new Intents.Builder("home.VIEW");
            // Value 300 also passes the sender's name and id to the home view.
            if(m.getType().getValue() == 300) {
                builder.add("social.senderName", m.getSenderName());
                builder.add("social.senderId", Long.valueOf(m.getSenderId()));
            }
            // Value 400 also forces a promo sync, marks the promo to launch, passes its id and
            // posts under PROMO_NOTIFICATION instead.
            if(m.getType().getValue() == 400) {
                // Force a promo sync and make sure the pushed promo is launched
                PromoController.forceSync();
                PromoController.setForceLaunchPromo(m.getPromoId());
                builder.add("promo.id", m.getPromoId());
                notifyId = PROMO_NOTIFICATION;
            }

            // define the Intent
            Intent notifyIntent = builder.toIntent();
            // Launch in a new task since this starts outside of an activity
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent onClickIntent = PendingIntent.getActivity(Application.getContext(), 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(m.getText());
            bigTextStyle.setSummaryText(m.getText());
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentIntent(onClickIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());

        }
    }

    /**
     * Returns the text from the last space onward, keeping that space: "you have a move" gives "
     * move". With no space, or when the last space is at index 0, it returns an empty string; a
     * null title throws.
     */
    private static String parseName(String title) {
        // obtain the string from the last space character on
        int beg = title.lastIndexOf(" ");
        String rtn = "";
        if (beg > 0) {
            rtn = title.substring(beg);
        }
        return rtn;
    }
}
