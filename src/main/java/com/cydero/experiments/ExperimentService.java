/*
 * Keeps experiment variable values in memory and calls listeners when they are updated. init loads
 * the default name/value pairs, marks the service started and notifies the values listeners.
 * forceContentUpdate and setTitanDeviceToken do nothing until init has run. Values listeners hear
 * both init and forced updates, while content listeners hear only forced updates. Of the methods
 * here, only setTitanDeviceToken calls Leanplum; values are always read from the in-memory map.
 */
package com.cydero.experiments;

import android.app.Activity;
import android.app.Application;

import com.leanplum.Leanplum;
import com.cydero.platform.CyderoPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Experiment variables (Leanplum). Holds each variable's value, starting from the defaults given
 * to init, and tells the listeners when values or content are updated.
 */
public class ExperimentService {
    private static ExperimentService instance;

    /**
     * Maps each variable name to its current value. Only init fills it, so a later init with the
     * same name overwrites the earlier default.
     */
    private final Map<String, String> values = new HashMap<>();
    private final List<CyderoPlatform.ExperimentValuesListener> valuesListeners = new ArrayList<>();
    private final List<CyderoPlatform.ExperimentValuesListener> contentListeners = new ArrayList<>();
    private Application application;
    private Activity launchActivity;
    private boolean started;

    public static synchronized ExperimentService getInstance() {
        if (instance == null) {
            instance = new ExperimentService();
        }
        return instance;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
    }

    /**
     * varDefs holds name/value pairs: the variables and their defaults.
     */
    public void init(String appId, String devKey, String prodKey, String senderId, boolean prod, String... varDefs) {
        if (varDefs != null) {
            // Walks the array in pairs; an odd-length array drops the final unpaired name. For
            // example, {"a","1","b"} stores only a=1.
            for (int i = 0; i + 1 < varDefs.length; i += 2) {
                values.put(varDefs[i], varDefs[i + 1]);
            }
        }
        // Set before notifying, so listeners and later calls see the service as started.
        started = true;
        notifyListeners(valuesListeners);
    }

    public void setLaunchActivity(Activity activity) {
        this.launchActivity = activity;
    }

    /**
     * Values are re-read on return from background; listeners are told.
     */
    public void forceContentUpdate() {
        if (!started) {
            return;
        }
        notifyListeners(valuesListeners);
        notifyListeners(contentListeners);
    }

    public void setTitanDeviceToken(String deviceToken) {
        if (!started) {
            return;
        }
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("titan_device_token", deviceToken);
        Leanplum.setUserAttributes(attributes);
    }

    /**
     * Returns null for a name that was never given to init.
     */
    public String getValueForExperimentVariable(String var) {
        return values.get(var);
    }

    public void addExperimentValuesListener(CyderoPlatform.ExperimentValuesListener listener) {
        valuesListeners.add(listener);
    }

    public void removeExperimentValuesListener(CyderoPlatform.ExperimentValuesListener listener) {
        valuesListeners.remove(listener);
    }

    public void addContentDownloadedListener(CyderoPlatform.ExperimentValuesListener listener) {
        contentListeners.add(listener);
    }

    public void removeContentDownloadedListener(CyderoPlatform.ExperimentValuesListener listener) {
        contentListeners.remove(listener);
    }

    private static void notifyListeners(List<CyderoPlatform.ExperimentValuesListener> listeners) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (CyderoPlatform.ExperimentValuesListener listener : new ArrayList<>(listeners)) {
            listener.onExperimentValuesUpdated();
        }
    }
}
