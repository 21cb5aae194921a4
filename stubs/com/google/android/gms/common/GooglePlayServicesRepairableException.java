// Stand-in for Google Play services' "needs an update" error.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
