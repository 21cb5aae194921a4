// Stand-in for the AppSponsor SDK's PopupAdActivity: shows the ad's html in a web view.
package com.tordetec.appsponsorsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PopupAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.loadData(getIntent().getStringExtra("html"), "text/html", "UTF-8");
        setContentView(webView);
    }
}
