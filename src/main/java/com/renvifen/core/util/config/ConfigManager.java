/*
 * Keeps the server-side settings current and delivers per-key change notices. load(force) reloads
 * at once when forced, and otherwise only after an hour has passed since the last successful
 * server response. Each reload first applies the settings stored on the device, then asks the
 * server unless a request of the same class is still running. A successful response repopulates
 * Settings, which calls getListenerForKey for every key it receives.
 */
package com.renvifen.core.util.config;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ConfigManager {
    private static final String TAG = ConfigManager.class.getCanonicalName();
    private static final ConfigManager INST = new ConfigManager();
    /**
     * 3,600,000 ms, compared against lastLoad in load(boolean).
     */
    private static final long LOAD_INTERVAL_MS = 1000 * 60 * 60; // 1 hour

    /**
     * Set only in onSuccess when data is present, so a failed request leaves it unchanged and the
     * next non-forced call retries; starting at 0 means the first non-forced call loads.
     */
    private long lastLoad;
    private Map<String, ConfigKeyListener> listenerMap = new HashMap<String, ConfigKeyListener>();

    private ConfigManager(){}

    public static ConfigManager getInstance(){
        return INST;
    }

    public void load(boolean force) {
        if(force)
            load();
        else {
            if(new Date().getTime() - lastLoad > LOAD_INTERVAL_MS)
                load();
        }
    }

    public void registerKeyListener(String key, ConfigKeyListener configKeyListener) {
        // One listener per key; registering again for the same key replaces the earlier listener.
        listenerMap.put(key, configKeyListener);
    }

    public ConfigKeyListener getListenerForKey(String key) {
        if (listenerMap.containsKey(key))
            return listenerMap.get(key);
        else return new ConfigKeyListener() {
            @Override
            public void onKeyChanged(String oldValue, String newValue) {
            }
        };
    }

    /**
     * Loads the stored config, then requests the current config from the server
     * unless such a request is already running.
     */
    private void load() {
        //Load from local
        Settings.load();

        //Load from remote
        ConfigGetRequest request;
        if(Config.API_VERSION == 2){
            request = new V2ConfigGetRequest();
        } else {
            request = new ConfigGetRequest();
        }

        // On success the received settings are applied and saved to preferences by populate(true);
        // a null response or payload leaves both the settings and lastLoad unchanged.
        TypedAsyncHttpResponseHandler typedAsyncHttpResponseHandler = new TypedAsyncHttpResponseHandler<Settings>(new TypeToken<APIResponse<Settings>>(){}) {
            @Override
            public void onSuccess(APIResponse<Settings> response) {
                if (response == null) return;

                Settings settings = response.getData();
                if(settings == null) return;

                settings.populate(true);
                lastLoad = new Date().getTime();
            }
        };

        // Only the remote request is skipped; the local settings above have already been reloaded.
        if(APIAsyncClient.isRunning(request.getClass())){
            Timber.d("Suppressed config request while request running");
        } else {
            APIAsyncClient.run(request, typedAsyncHttpResponseHandler);
        }
    }
}
