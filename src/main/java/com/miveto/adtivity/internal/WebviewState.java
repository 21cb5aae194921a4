package com.miveto.adtivity.internal;

import android.app.Application;

/**
 * This holds one ASVWebView for the whole process lifetime.
 */
public class WebviewState extends Application {

	private ASVWebView _webView;
	
	/**
	 * Return the ASVWebview
	 * @return ASVWebview
	 */
	public ASVWebView getWebView() {
		return _webView;
	}
	
	/**
	 * Sets the ASVWebview
	 * @param webView
	 */
	public void setWebView(ASVWebView webView) {
		// This replaces any previously held view.
		_webView = webView;
	}

}
