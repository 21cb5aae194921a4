/*
 * Process-wide singleton that holds a set of push tags and the application passed to initialize.
 * Tags are added and removed by value: a duplicate collapses in the set, and removing an absent
 * tag does nothing.
 */
package com.cydero.airship;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Push tags (Urban Airship), kept here for the push service.
 */
public class AirshipHelper {
    private static AirshipHelper sharedInstance;

    private final Set<String> tags = new HashSet<>();
    private Application application;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AirshipHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AirshipHelper();
        }
        return sharedInstance;
    }

    /**
     * Stores the application for later use; calling it again replaces the stored application.
     */
    public void initialize(Application application) {
        this.application = application;
    }

    public void addAirshipTag(String tag) {
        tags.add(tag);
    }

    public void removeAirshipTag(String tag) {
        tags.remove(tag);
    }
}
