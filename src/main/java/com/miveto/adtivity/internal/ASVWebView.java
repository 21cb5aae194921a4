/*
 * Turns a WebView into an ad container that speaks the MRAID JavaScript bridge. init wraps this
 * view in a black RelativeLayout with a hidden FrameLayout for full-screen custom views, and adds
 * a close button when an EventManager is given. loadHtmlData puts script tags and a block of
 * position, size, SDK and support values into the page's head, then loads the page.
 * MyWebViewClient sends phone, mail and map links to system intents and other links to
 * ASVBrowserActivity, and fires the displayed, viewable, state and ready events after the first
 * finished page load. Later updates reach the page through injectJavaScript as javascript: URLs.
 */
package com.miveto.adtivity.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ASVWebView extends WebView {
    /**
     * Sent through LocalBroadcastManager just before a tel, sms, mailto, voicemail, geo or
     * streetview link starts its system activity.
     */
    public static final String ACTION_CLICK_THRU = "com.miveto.action.ad.clickthru";
    /**
     * Both sizes are in dp and become pixels in showDefaultCloseButton.
     */
    private static final float CLOSE_BUTTON_PADDING_DP = 8;
    private static final float CLOSE_BUTTON_SIZE_DP = 50;
    private final static String LOGTAG = "miveto webview";
    /**
     * Compared with Build.VERSION.SDK_INT: at 16 and above the close button uses setImageAlpha,
     * and at 14 and above inline video is reported as supported.
     */
    private final static int VERSION_CODE_JELLY_BEAN_4_1 = 16;
	private final static int VERSION_CODE_ICE_CREAM_SANDWICH = 14;
	/**
	 * Static, so every instance shares it and each init overwrites it.
	 */
	private static String _userAgent;
	
	/**
	 * Swaps this view for the container of full-screen custom views such as video, and lets page
	 * alerts hide the close button.
	 */
	class MyWebChromeClient extends WebChromeClient {
        private Bitmap _defaultVideoPoster;
        private View _videoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // This view is hidden at once; when a custom view is already showing it was hidden
            // already, so the early return changes nothing on screen.
            ASVWebView.this.setVisibility(View.GONE);
            // if a view already exists then immediately terminate the new one
            if (_customView != null) {
                // Only one custom view is kept, so a second request is dismissed straight away.
                callback.onCustomViewHidden();
                return;
            }

            _customViewContainer.addView(view);
            _customView = view;
            _customViewCallback = callback;
            _customViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (_customView == null)
                // no custom view visible, so return
                return;
            // Takes down the custom view, then calls back into WebView, then shows this view
            // again; _customView is cleared first so inCustomView reports false from then on.
            _customView.setVisibility(View.GONE);
            _customViewContainer.removeView(_customView);
            _customView = null;
            _customViewContainer.setVisibility(View.GONE);
            _customViewCallback.onCustomViewHidden();
            ASVWebView.this.setVisibility(View.VISIBLE);
        }

        public Bitmap getDefaultVideoPoster() {
            return _defaultVideoPoster;
        }

        public View getVideoLoadingProgressView() {
            return _videoProgressView;
        }

        /**
         * Needs _context to be an Activity, or the cast throws when a title arrives.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) _context).setTitle(title);
        }

        /**
         * WebView reports 0 to 100, and the window progress bar runs 0 to 10000, so 50 becomes
         * 5000.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) _context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        /**
         * The alert is confirmed first so the page script does not stay blocked. The message
         * "true" latches _customCloseVisible, and after that every alert sets the close button to
         * alpha 0; it stays in the layout and still takes clicks.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            if (message.equals("true")) {
                _customCloseVisible = true;
            }

            if (_customCloseVisible) {
                // setImageAlpha exists from API 16; older versions use ImageView.setAlpha(int).
                if (android.os.Build.VERSION.SDK_INT >= VERSION_CODE_JELLY_BEAN_4_1) {
                    _closeButton.setImageAlpha(0);
                } else {
                    _closeButton.setAlpha(0);
                }
            }
            return true;
        }
    }

    public enum ViewState {
        LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN,
    }
    /**
     * Holds the full-screen custom view; it sits in _layout above this view and is GONE while
     * unused.
     */
    private FrameLayout _customViewContainer;
    /**
     * Non-null exactly while a custom view is showing, which is what inCustomView reports.
     */
    private View _customView;
    private WebChromeClient.CustomViewCallback _customViewCallback;
    protected MyWebChromeClient _webChromeClient;
    protected MediaPlayer _mediaPlayer;
    private EventManager _eventManager;
    protected ClickCloseButtonListener _clickCloseButtonListener;
    /**
     * Called when the close button is tapped; it must be set before that tap, as the click handler
     * does not check for null.
     */
    public interface ClickCloseButtonListener {
        public void onClickCloseButton();
    }

    /**
     * Once true it is never reset in this class.
     */
    private boolean _customCloseVisible = false;

    public void setCloseButtonListener(ClickCloseButtonListener clickCloseButtonListener) {
        this._clickCloseButtonListener = clickCloseButtonListener;
    }

	/**
	 * Never changed in this class, so the page is always told calendar and picture storing are
	 * supported.
	 */
	private boolean _calendarSupport = true;
	private boolean _pictureSupport = true;
    /**
     * Makes the page-finished events fire only on the first finished load of this instance.
     */
    private boolean mraidEventFired = false;
	private String _responseString;
    private RelativeLayout _layout;
    private ImageView _closeButton;
    private Context _context;
	private int _width;
	private int _height;
    private String _closeButtonFile;
	private boolean _smsSupport;
	private boolean _telSupport;
	private boolean _inlineVideoSupport;
	
	/**
	 * With no EventManager this view gets no close button and fires no events in onPageFinished.
	 */
	public ASVWebView(Context context) {
		super(context);
		init(context);
	}
	
	public ASVWebView(Context context, EventManager eventManager, String closeButtonFile) {
		super(context);
        // Set before init, because init reads _eventManager to decide whether to add the close
        // button.
        this._eventManager = eventManager;
        this._closeButtonFile = closeButtonFile;
		init(context);
	}

    private void init(Context context) {
        _context = context;
        _userAgent = FileUtils.getUserAgent();

        _layout = new RelativeLayout(context);
        // The same full-size params serve both children, so the custom view container covers this
        // view completely.
        RelativeLayout.LayoutParams adViewLayout =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        adViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        _layout.setBackgroundColor(Color.BLACK);

        _customViewContainer = new FrameLayout(context);
        _customViewContainer.setVisibility(View.GONE);

        _webChromeClient = new MyWebChromeClient();
        this.setWebChromeClient(_webChromeClient);
        this.setWebViewClient(new MyWebViewClient());

        disableScrollingAndZoom();

        // Set web view settings
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.getSettings().setSaveFormData(true);
        this.getSettings().setDomStorageEnabled(true);
        // Transparent, so the black background of _layout shows behind the ad.
        this.setBackgroundColor(Color.TRANSPARENT);
        _layout.addView(this, adViewLayout);
        // Added after this view so the container is drawn on top of it.
        _layout.addView(_customViewContainer, adViewLayout);

        if (_eventManager != null) {
            showDefaultCloseButton();
        }
    }

    /**
     * Builds the button once from the bitmap file, then places it at the top right of _layout on
     * every call.
     */
    protected void showDefaultCloseButton() {
        if (_closeButton == null) {
            Bitmap bmp = BitmapFactory.decodeFile(_closeButtonFile);
            _closeButton = new ImageButton(_context);
            _closeButton.setImageBitmap(bmp);
            _closeButton.setBackgroundDrawable(null);
            _closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _clickCloseButtonListener.onClickCloseButton();
                }
            });
        }

        // Add close button
        float scale = getResources().getDisplayMetrics().density;
        // dp to pixels rounded to nearest: at density 1.5 the size is 50*1.5+0.5 = 75.5, so 75 px,
        // and the padding 8*1.5+0.5 = 12.5, so 12 px.
        int buttonSize = (int) (CLOSE_BUTTON_SIZE_DP * scale + 0.5f);
        int buttonPadding = (int) (CLOSE_BUTTON_PADDING_DP * scale + 0.5f);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayout.setMargins(buttonPadding, 0, buttonPadding, 0);
        // Removing first avoids adding a view that already has this parent, which would throw.
        _layout.removeView(_closeButton);
        _layout.addView(_closeButton, buttonLayout);
    }

    protected void hideInterstitialCloseButton() {
        _layout.removeView(_closeButton);
    }

    protected void removeWebView(WebView webView) {
        this._layout.removeView(webView);
    }

    /**
     * Consumes only ACTION_MOVE, so drags never scroll the page while taps still reach it.
     */
    private void disableScrollingAndZoom() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        this.getSettings().setSupportZoom(false);
    }

    /**
     * Telephony hardware decides SMS and tel support, and API 14 or higher decides inline video;
     * the result is a script string for the page's head block.
     */
    private String setMraidSupport() {
        if (_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            _smsSupport = true;
            _telSupport = true;
        } else {
            _smsSupport = false;
            _telSupport = false;
        }
        if (android.os.Build.VERSION.SDK_INT < VERSION_CODE_ICE_CREAM_SANDWICH) {
            _inlineVideoSupport = false;
        } else {
            _inlineVideoSupport = true;
        }

        return this.setSupport(_smsSupport, _telSupport, _calendarSupport,
                _pictureSupport, _inlineVideoSupport);
    }

    protected RelativeLayout getLayout() {
        return this._layout;
    }

    protected boolean inCustomView() {
        return (_customView != null);
    }

    protected void hideCustomView() {
        _webChromeClient.onHideCustomView();
    }

    public String getResponseString() {
        return _responseString;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    public void loadHtmlData(String result, String mraidJsFile, String momentJsFile) {
        _responseString = result.replace("<head>",
                "<head><script src=\"file://" + mraidJsFile + "\"></script>"
                        + "<script src=\"file://" + momentJsFile + "\"></script>"
                        + "<script type='text/javascript'>"
                        + this.setCurrentPosition(0, 0, this.getDisplayWidth(), this.getDisplayHeight())
                        + this.setDefaultPosition(0, 0, this.getDisplayWidth(), this.getDisplayHeight())
                        + this.setScreenSize(this.getDisplayWidth(), this.getDisplayHeight())
                        + this.setMaxSize(this.getDisplayWidth(), this.getDisplayHeight())
                        + this.setSdkVersion()
                        + this.setMraidSupport() + "</script>"
                        + "<style type='text/css'>" + "body { -webkit-touch-callout: none; "
                        + "-webkit-tap-highlight-color: rgba(0,0,0,0); "
                        + "-webkit-user-select: none; }"
                        + "</style>");
        // With a null base URL the page is loaded under about:blank.
        this.loadDataWithBaseURL(null, _responseString, "text/html", "UTF-8", null);
    }

    /**
     * Runs the code in the page already loaded; null is ignored.
     */
    protected void injectJavaScript(String js) {
        if (js != null) {
            super.loadUrl("javascript:" + js);
        }
    }

	/**
	 * The values go into the script as they are, so forceOrientation ends up inside single quotes.
	 */
	protected void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
		injectJavaScript("mraid.internal.orientationProperties = { " +
				"allowOrientationChange: " + allowOrientationChange + ", " + 
				"forceOrientation: '" + forceOrientation + "' }; ");
	}
	
	protected void fireReadyEvent() {
		injectJavaScript("mraid.internal.fireReadyEvent();");
	}

    /**
     * Used as text for loadHtmlData's head block, not run on its own.
     */
    protected String setSdkVersion() {
    	return "window.SDK_INT = " + Integer.toString(android.os.Build.VERSION.SDK_INT) + ";";
    }
    
	/**
	 * The set methods return script text for the head block; the matching inject methods run the
	 * same assignment on a page that is already loaded.
	 */
	private String setCurrentPosition(int x, int y, int width, int height) {
		return "mraid.internal.currentPosition = {x: " + x + ", y: " + y + ", " +
				"width: " + width + ", height: " + height + "}; ";
	}
	
	protected void injectCurrentPosition(int x, int y, int width, int height) {
		injectJavaScript("mraid.internal.currentPosition = {x: " + x + ", y: " + y + ", " +
				"width: " + width + ", height: " + height + "}; ");
	}
	
	protected String setDefaultPosition(int x, int y, int width, int height) {
		return "mraid.internal.defaultPosition = {x: " + x + ", y: " + y + ", " +
				"width: " + width + ", height: " + height + "}; ";
	}
	
	private String setMaxSize(int width, int height) {
		return "mraid.internal.maxSize = {width: " + width + ", " +
				"height: " + height + "}; ";
	}
	
	protected void injectMaxSize(int width, int height) {
		injectJavaScript("mraid.internal.maxSize = {width: " + width + ", " +
				"height: " + height + "}; ");
	}
	
	private String setScreenSize(int width, int height) {
		return "mraid.internal.screenSize = {width: " + width + ", " +
				"height: " + height + "}; ";
	}
	
	protected void injectScreenSize(int width, int height) {
		injectJavaScript("mraid.internal.screenSize = {width: " + width + ", " +
				"height: " + height + "}; ");
	}
	
	protected void fireSizeChangeEvent(int width, int height) {
		injectJavaScript("mraid.internal.fireSizeChangeEvent(" + width + "," + 
				height + "); ");
	}
	
	protected void fireStateChangeEvent(String event) {
		injectJavaScript("mraid.internal.fireStateChangeEvent('" + event + "'); ");
	}
	
	protected void fireViewableChangeEvent(boolean viewable) {
		injectJavaScript("mraid.internal.fireViewableChangeEvent(" + viewable + "); ");
	}

	/**
	 * Builds a single script that sets the five support flags, in the order of the parameters.
	 */
	protected String setSupport(boolean smsSupport, boolean telSupport, 
			boolean calSupport, boolean pictureSupport, boolean inlineVideoSuuport) {
		return "mraid.internal.supportsSMS = " + smsSupport + "; " +
			   "mraid.internal.supportsTel = " + telSupport + "; " +
			   "mraid.internal.supportsCalendar = " + calSupport + "; " +
			   "mraid.internal.supportsStorePicture = " + pictureSupport + "; " +
               "mraid.internal.supportsInlineVideo = " + inlineVideoSuuport + ";";
	}
	
	protected void fireErrorEvent(String message, String action) {
		injectJavaScript("mraid.internal.fireErrorEvent( '" + message + "', '" + action + "'); ");
	}

    /**
     * Copies a raw resource into the app files directory in 8 KB chunks. It returns the absolute
     * path, or "" when the file cannot be opened or the copy fails; both streams are closed in
     * finally.
     */
    private String copyRawResourceToFilesDir(int resourceId, String destinationFilename) {
        InputStream is = getContext().getResources().openRawResource(resourceId);
        String destinationPath = getContext().getFilesDir().getAbsolutePath() +
                File.separator + destinationFilename;
        File destinationFile = new File(destinationPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destinationFile);
        } catch (FileNotFoundException e) {
            return "";
        }

        byte[] b = new byte[8192];
        int read;
        try {
            while ((read = is.read(b)) != -1) {
                fos.write(b, 0, read);
            }
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
                fos.close();
            } catch (IOException e) {
            }
        }

        return destinationPath;
    }

    /**
     * Decides where each link the page opens goes; returning true keeps the WebView from loading
     * it.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           if (url.startsWith("tel:")
                    || url.startsWith("voicemail:")
                    || url.startsWith("sms:")
                    || url.startsWith("mailto:")
                    || url.startsWith("geo:")
                    || url.startsWith("google.streetview:")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The broadcast goes out before startActivity, so it is sent even when no
                    // activity handles the link.
                    broadcastInterstitialAction(ACTION_CLICK_THRU);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Log.w("miveto", "Could not handle intent with URI: " + url);
                }
                return true;
            } else if (url.startsWith("market://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = getContext().getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (!isIntentSafe) {
                    Log.w("miveto", "Could not handle market action: " + url);
                    return true;
                }
            }

        // Every other link, including http and resolvable market links, opens ASVBrowserActivity
        // with the URL in "extra_url".
        Context context = getContext();
        Intent intent = new Intent(context, ASVBrowserActivity.class);
        intent.putExtra("extra_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLICK_TO_URL fires before the activity starts, so it is sent even when the start
            // fails.
            if (_eventManager != null) {
                _eventManager.fireEvents(EventManager.Event.CLICK_TO_URL, null);
            }
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String action = intent.getAction();
            Log.w("miveto", "Could not handle intent action: " + action + ". " +
                    "Please verify that the activity was declared in the Android manifest.");
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank")).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            // Fires, in order, the DOM event adtivityaddisplayed, viewable true, state "default"
            // and ready, then sets the flag so later loads skip them.
            if (_eventManager != null && ! mraidEventFired) {
                (( ASVWebView) view).injectJavaScript("var event = document.createEvent('Event'); event.initEvent('adtivityaddisplayed', true, true); document.dispatchEvent(event);");
                (( ASVWebView) view).fireViewableChangeEvent(true);
                fireStateChangeEvent("default");
                fireReadyEvent();
                mraidEventFired = true;
            }

        }
    }

    /**
     * Local broadcast only, so it stays inside this app.
     */
    private void broadcastInterstitialAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }
	
	/**
	 * Measures the display again on every call.
	 */
	private int getDisplayWidth() {
		setDisplayMetrics();
		return _width;
	}
	
	private int getDisplayHeight() {
		setDisplayMetrics();
		return _height;
	}
	
	/**
	 * Turns screen pixels into dp at the 160 dpi baseline, taking the content view's top offset
	 * off the height. Example: 720x1280 at 320 dpi with the content top at 50 gives width 720*0.5
	 * = 360 and height 1230*0.5 = 615.
	 */
	private void setDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int titleBarHeight = 0;
        if (_context instanceof Activity) {
            Activity activity = (Activity) _context;
            Window window = activity.getWindow();
            Rect rect = new Rect();

            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // This is the content view's top offset inside the window, which is 0 before the
            // window has been laid out; a non-Activity context skips it and leaves 0.
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            titleBarHeight = contentViewTop;
        }

		double density = (double) metrics.densityDpi;
		int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels - titleBarHeight;
	    
	    _width = (int) (widthPixels * (160.0 / density));
	    _height = (int) (heightPixels * (160.0 / density));
	}
}
