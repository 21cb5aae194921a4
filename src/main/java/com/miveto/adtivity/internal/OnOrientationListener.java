/*
 * Receives both orientation arguments forwarded by JSInterface.callOrientationProperties.
 */
package com.miveto.adtivity.internal;

public interface OnOrientationListener {
	public void onCallMraidOrientation(boolean allowOrientationChange, String forceOrientation);
}
