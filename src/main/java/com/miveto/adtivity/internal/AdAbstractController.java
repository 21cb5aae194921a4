/*
 * Holds the ASVWebView it is built with and returns it from getView.
 */
package com.miveto.adtivity.internal;

public class AdAbstractController {
	private final ASVWebView _webView;

	AdAbstractController(ASVWebView webView) {
		this._webView = webView;
	}
	
	public ASVWebView getView() {
		return _webView;
	}
}
