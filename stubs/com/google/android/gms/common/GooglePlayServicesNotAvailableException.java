// Stand-in for Google Play services' "not installed" error.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
