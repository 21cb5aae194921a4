/*
 * Receives the URL forwarded by JSInterface.openUrl, exactly as JavaScript passed it.
 */
package com.miveto.adtivity.internal;

public interface OnOpenUrlListener {
	public void onOpenUrl(String url);
}
