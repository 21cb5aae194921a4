/*
 * Receives both the app URL and browser URL from JSInterface.callAppOnDevice.
 */
package com.miveto.adtivity.internal;

public interface OnAppCallListener {
	public void onCallAppOnDevice(String appURL, String browserURL);
}
