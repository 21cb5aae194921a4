// Stand-in for the Adtivity SDK's in-app browser: opens "extra_url" in a web view.
package com.miveto.adtivity.internal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ASVBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        String url = getIntent().getStringExtra("extra_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        setContentView(webView);
    }
}
