// Stand-in for Google Play services: Play services need a fix the user can make.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
    }
}
