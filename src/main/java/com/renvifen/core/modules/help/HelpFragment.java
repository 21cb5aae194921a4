/*
 * Shows help in a WebView built in code, loading either the base help URL or that URL with a
 * section appended. onCreateView builds the view and then calls onNewIntent to load the page.
 * Later intents reload the same view.
 */
package com.renvifen.core.modules.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;

/**
 * Shows the help pages (Config.HELP_URL); the "help.section" extra, such as
 * "#//the_basics/scratchers", is appended to open one section.
 */
public class HelpFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // launchIntent from BaseFragment wins; otherwise the host activity's intent is used.
        Intent intent = launchIntent != null ? launchIntent : getActivity().getIntent();
        onNewIntent(intent);
        return webView;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        String section = newIntent == null ? null : newIntent.getStringExtra(Intents.HELP_SECTION);
        // An intent that comes before the view exists loads nothing; onCreateView later calls in
        // with its own intent.
        if (webView != null) {
            // Plain string concatenation: with section "#//the_basics/scratchers" the URL is
            // HELP_URL immediately followed by that text.
            webView.loadUrl(section == null ? Config.HELP_URL : Config.HELP_URL + section);
        }
    }
}
