package com.cydero.analytics;

import com.cydero.analytics.model.DeviceKey;
import com.cydero.analytics.model.Gender;

/**
 * Exposes operations for updating Analytics's user's properties
 *
 * See {@link com.cydero.analytics.model.DeviceKey} for default user properties
 */
public interface ProfilePropertiesEditor {

    /**
     * Sets the user's age
     *
     * @param age user's age
     */
    @DeviceKey("sys.age")
    void setAge(int age);

    /**
     * Sets the user's Facebook ID
     *
     * @param facebookId Facebook ID
     */
    @DeviceKey("sys.facebook_id")
    void setFacebookId(String facebookId);

    /**
     * Sets whether this device can receive push notifications
     *
     * @param pushEnabled true if this device can receive push notifications, false otherwise
     */
    @DeviceKey("sys.push_enabled")
    void setPushEnabled(boolean pushEnabled);

    /**
     * Sets the push's service token for this user
     *
     * @param pushToken push's service token
     */
    @DeviceKey("sys.push_token")
    void setPushToken(String pushToken);

    /**
     * Sets the store's where this app was downloaded from
     *
     * @param store name of the store where the app was downloaded from
     */
    @DeviceKey("sys.store")
    void setStore(String store);

    /**
     * Sets the user's id
     *
     * @param userId user's id
     */
    @DeviceKey("sys.user_id")
    void setUserId(String userId);

    /**
     * Sets the user's gender
     *
     * @param gender user's gender
     */
    @DeviceKey("sys.gender")
    void setGender(Gender gender);

    /**
     * Sets a custom property
     *
     * @param propertyName custom property name
     * @param propertyValue custom property value
     */
    void setCustomProperty(String propertyName, String propertyValue);

    void setCustomProperty(String propertyName, Boolean propertyValue);

    void setCustomProperty(String propertyName, Long propertyValue);

    void setCustomProperty(String propertyName, Double propertyValue);

    @DeviceKey("sys.user_name")
    void setUserName(String userName);

    @DeviceKey("sys.user_email")
    void setUserEmail(String userEmail);

    @DeviceKey("sys.lat")
    void setLat(Double lat);

    @DeviceKey("sys.lng")
    void setLng(Double lng);
}
