// Stand-in for the AppLovin SDK's targeting data.
package com.applovin.sdk;

import android.location.Location;

public class AppLovinTargetingData {
    /**
     * Kept but sent nowhere, unlike real targeting data.
     */
    String email;
    String hashedEmail;
    Location location;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHashedEmail(String hashedEmail) {
        this.hashedEmail = hashedEmail;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
