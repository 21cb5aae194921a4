/*
 * Receives the tapped URL and webview flag from JSInterface.open.
 */
package com.miveto.adtivity.internal;

public interface OnFrameTappedListener {
	public void onFrameTapped(String frameTappedUrl, boolean externalWebview);
}
