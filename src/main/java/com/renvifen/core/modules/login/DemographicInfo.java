package com.renvifen.core.modules.login;

/**
 * Contains information about a user's demographic.
 */
public class DemographicInfo {

    /**
     * Package-private fields with no accessors, so only this package reads or sets them.
     */
    int age;
    String segment;
    String ethnicity;
    String gender;
    double lat;
    double lng;

}
