/*
 * Receives the boolean from JSInterface.callCustomClose, forwarded exactly as given.
 */
package com.miveto.adtivity.internal;

public interface OnCustomCloseListener {
	public void onCallCustomClose(boolean close);
}
