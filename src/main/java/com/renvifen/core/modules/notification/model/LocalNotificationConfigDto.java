/*
 * Holds the settings for one scheduled local notification: when it first fires, how often and how
 * many times it repeats, the alert title and body, and a sound name. Each field carries Gson's
 * @Expose, so it is included when the Gson instance filters on that annotation. isValid() is the
 * check a config must pass before it is used.
 */
package com.renvifen.core.modules.notification.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Duration;

public class LocalNotificationConfigDto {
    private static final String TAG = LocalNotificationConfigDto.class.getCanonicalName();

    @Expose
    protected Duration initialTime;

    @Expose
    protected Duration repeatDuration;

    /**
     * A primitive with no initializer, so it stays 0 when nothing sets it.
     */
    @Expose
    protected int repeatCount;

    @Expose
    protected String androidAlertTitle;

    @Expose
    protected String androidAlertBody;

    @Expose
    protected String soundName;

    public LocalNotificationConfigDto() { }

    /**
     * Only the two durations, the title and the body must be non-null; repeatCount and soundName
     * are not checked, and empty strings still pass.
     */
    public boolean isValid() {
        return initialTime != null &&
               repeatDuration != null &&
               androidAlertBody != null &&
               androidAlertTitle != null;
    }

    /*-------------------------------------------------------------*
     * Setters
     *-------------------------------------------------------------*/
    public void setInitialTime(Duration initialTime) {
        this.initialTime = initialTime;
    }
    public void setRepeatDuration(Duration repeatDuration) {
        this.repeatDuration = repeatDuration;
    }
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
    public void setAndroidAlertTitle(String androidAlertTitle) {
        this.androidAlertTitle = androidAlertTitle;
    }
    public void setAndroidAlertBody(String androidAlertBody) {
        this.androidAlertBody = androidAlertBody;
    }
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    /*-------------------------------------------------------------*
     * Getters
     *-------------------------------------------------------------*/
    public Duration getInitialTime() {
        return initialTime;
    }
    public Duration getRepeatDuration() {
        return repeatDuration;
    }
    public int getRepeatCount() {
        return repeatCount;
    }
    public String getAndroidAlertTitle() {
        return androidAlertTitle;
    }
    public String getAndroidAlertBody() {
        return androidAlertBody;
    }
    public String getSoundName() {
        return soundName;
    }

}
