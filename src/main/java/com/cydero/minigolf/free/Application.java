/*
 * Subclass of the core application that installs RealUnityPlayer as the Unity wrapper at startup,
 * returns a fixed key string, and adds a mulligan price to the settings map it inherits.
 */
package com.cydero.minigolf.free;

import com.renvifen.core.util.config.Settings;

import java.util.Map;

public class Application extends com.renvifen.core.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so this wrapper replaces whatever the base class set up.
        unityPlayerWrapper = new RealUnityPlayer();
    }

    @Override
    public String getKey() {
        String constant = "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
        return constant;
    }

    @Override
    public Map<String, String> getAppSettings() {
        Map<String, String> map = super.getAppSettings();
        // Falls back to 50 when Settings has no value, and concatenating with the empty string
        // turns the int into the string the map needs.
        map.put("mulligan_price", "" + Settings.getInt("mulligan_price", 50));
        return map;
    }

}
