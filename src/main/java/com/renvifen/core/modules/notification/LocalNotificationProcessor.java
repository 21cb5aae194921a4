/*
 * Declares a single-method hook that takes a NotificationCompat builder and its
 * ScheduledNotification and returns a builder.
 */
package com.renvifen.core.modules.notification;

import android.support.v4.app.NotificationCompat;

import com.renvifen.core.modules.notification.model.ScheduledNotification;

public interface LocalNotificationProcessor {

    NotificationCompat.Builder process(NotificationCompat.Builder builder, ScheduledNotification scheduledNotification);
}
