/*
 * Frameless dialog fragment that loads one URL in a WebView with a close button. newInstance sets
 * the URL and a WebViewClient that asks the listener about each page start. Settings, URL and
 * listener are read when the view is built or the page loads, so they take effect only if set
 * before then. Dismissal, from the button or otherwise, reports to the listener through onDismiss.
 */
package com.renvifen.core.widgets;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.renvifen.core.R;

import timber.log.Timber;

public class WebViewDialog extends DialogFragment {
  private static final String TAG = WebViewDialog.class.getCanonicalName();

  private WebView webView;
  private WebViewClient client;
  private String url;
  private boolean isJavaScriptEnabled;
  private ImageButton closeButton;
  /**
   * Default no-op listener, so page starts and dismissals work before setListener is called.
   */
  private WebViewDialogListener listener = new WebViewDialogListener() {
    @Override
    public boolean onNavigateUrl(WebViewDialog dialog, String url) {
      return false;
    }

    @Override
    public void onClose(WebViewDialog dialog) {

    }
  };

  /**
   * The client refers to the dialog rather than to a listener, so it reaches whichever listener is
   * set when each page actually starts.
   */
  public static WebViewDialog newInstance(String url) {
    final WebViewDialog dialog = new WebViewDialog();
    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    dialog.setUrl(url);
    dialog.client = new WebViewClient() {
      @Override
      public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Timber.d("URL: %s", url);
        // When the listener returns true, the base onPageStarted is skipped; navigation itself is
        // not stopped here.
        if (dialog.listener.onNavigateUrl(dialog, url)) {
          //No-op
        } else {
          super.onPageStarted(webView, url, bitmap);
        }
      }
    };
    return dialog;
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // Showing after the host state is saved throws IllegalStateException; it is swallowed, and -1
    // is returned in place of a back stack id.
    try {
      return super.show(transaction, tag);
    } catch (IllegalStateException e) {
      return -1;
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      super.show(manager, tag);
    } catch (IllegalStateException e) {
      //No-Op
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_webview, null);

    closeButton = (ImageButton) view.findViewById(R.id.close);

    webView = (WebView) view.findViewById(R.id.webView);
    // The client is null only when the fragment was not built through newInstance, for example
    // after the system recreates it.
    if (client != null) {
      webView.setWebViewClient(client);
    }
    // The JavaScript flag is read here, so setJavaScriptEnabled must be called before the view is
    // created.
    webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled);
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setSupportMultipleWindows(false);
    webView.loadUrl(url);
    webView.requestFocus();

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    return view;
  }

  public void setJavaScriptEnabled(boolean isJavaScriptEnabled) {
    this.isJavaScriptEnabled = isJavaScriptEnabled;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setListener(WebViewDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs after the base dismissal on every dismiss path, including the close button.
    listener.onClose(this);
  }

  public static interface WebViewDialogListener {
    boolean onNavigateUrl(WebViewDialog dialog, String url);
    void onClose(WebViewDialog dialog);
  }
}
