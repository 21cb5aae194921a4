package com.renvifen.core.modules.notification.model;

/**
 * A local notification to schedule: its name (the alarm key) and its configuration.
 */
public class ScheduledNotification {
    private String name;
    private LocalNotificationConfigDto configuration;

    public ScheduledNotification(String name, LocalNotificationConfigDto configuration) {
        this.name = name;
        this.configuration = configuration;
    }

    public String getName() {
        return name;
    }

    public LocalNotificationConfigDto getConfiguration() {
        return configuration;
    }
}
