/*
 * Shows a full-screen HTML ad in an ASVWebView and links the page's JavaScript calls to native
 * actions. onCreate reads the launching Intent's extras, builds the EventManager and web view,
 * loads the HTML, fires an impression, then registers one listener per JSInterface callback. Those
 * listeners open browsers, apps, store pages, the video player, photo and calendar screens, report
 * tracking events and send local broadcasts from HTML_AD_INTENT_FILTER. The video milestone flags
 * go out to CustomVideoPlayer as extras and come back through onActivityResult, and lifecycle
 * callbacks push visibility, size and close state into the page as injected script.
 */
package com.miveto.adtivity.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.miveto.adtivity.internal.EventManager.Event;

/**
 * Implements ClickCloseButtonListener so that the close button drawn by ASVWebView reaches
 * onClickCloseButton; the listener is registered in onCreate.
 */
public class ASVActivity extends Activity implements ASVWebView.ClickCloseButtonListener{
	/**
	 * Ad HTML from the "responseString" extra; it is loaded into the web view, scanned by
	 * setVideoUrl and passed on to CustomVideoPlayer.
	 */
	private String _responseString =null;
	private String _activityId = null;
    private  ASVWebView _webview = null;
    private String _campaignId = null;
    private EventManager _eventManager=null;
    private String _sessionId=null;
    private String _puid = null;
    private String _creativeId =null;
    /**
     * Base context taken in onCreate; used to build Intents, query the calendar provider and read
     * display metrics.
     */
    private Context _context=null;
    
    private JSInterface _jsInterface =null;
    private String _mraidJsFile=null;
    private String _momentJsFile=null;
    private String _closeButtonFile=null;
    
    /**
     * Calendar event counts taken before and after the calendar edit screen; a rise is read as the
     * user having saved the event.
     */
    private int _numCalEventBefore =0;
	private	int _numCalEventAfter=0;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static int ADD_TO_CALENDAR=1;
	private static int ADD_TO_PHOTO=2;
	private static int PLAY_CUSTOM_VIDEO_PLAYER=3;
	/**
	 * Shared by the static getCalendarEvent; the cursor is closed right after its row count is
	 * read.
	 */
	private static Cursor _cursor = null;
	/**
	 * First video source URL found in the HTML by setVideoUrl; stays null when the page has none.
	 */
	private String _videoUrl = null;
	
	/**
	 * Each flag is set once its tracking event has fired, so that event is not sent again; all
	 * five are sent to CustomVideoPlayer and replaced by its returned values.
	 */
	private boolean checkVideoStart = false;
    private boolean checkVideo25 = false;
    private boolean checkVideo50 = false;
    private boolean checkVideo75 = false;
    private boolean checkVideoEnd = false;
    
    /**
     * Orientation properties last received from the page; they are forwarded to AddToPhoto so that
     * screen can follow them.
     */
    private boolean _allowOrientationChange = true;
    private String _forceOrientation = null;
    private int _currentOrientation;
   
    /**
     * Reported to the page as the ad's position in onConfigurationChanged; nothing here assigns
     * it, so it stays (0, 0).
     */
    private int[] coordinates = new int[2];

	/**
	 * Actions sent through LocalBroadcastManager, so only receivers in this app process get them.
	 */
	public static final String ACTION_AD_SHOW = "com.miveto.action.ad.show";
    public static final String ACTION_AD_DISMISS = "com.miveto.action.ad.dismiss";
    public static final String ACTION_VIDEO_START = "com.miveto.action.video.start";
    public static final String ACTION_VIDEO_END = "com.miveto.action.video.end";
    public static final String ACTION_CLICK_THRU = "com.miveto.action.ad.clickthru";
    
    /**
     * Lists all five actions so one receiver registration covers every broadcast this activity
     * sends.
     */
    public final static IntentFilter HTML_AD_INTENT_FILTER = new IntentFilter();
    static {
        HTML_AD_INTENT_FILTER.addAction(ACTION_AD_SHOW);
        HTML_AD_INTENT_FILTER.addAction(ACTION_AD_DISMISS);
        HTML_AD_INTENT_FILTER.addAction(ACTION_VIDEO_START);
        HTML_AD_INTENT_FILTER.addAction(ACTION_VIDEO_END);
        HTML_AD_INTENT_FILTER.addAction(ACTION_CLICK_THRU);
    }

    private static final int VERSION_CODE_ICE_CREAM_SANDWICH = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    private static final int VERSION_CODE_JELLY_BEAN_4_2 = 17;
    
    protected final static float CLOSE_BUTTON_PADDING_DP = 8;
	protected final static float CLOSE_BUTTON_SIZE_DP = 50;
    private ImageView _closeButton;
	
    /**
     * Maps the page's recurrence keys to iCalendar RRULE part names; HashMap iteration order is
     * not fixed, so the order of parts in a built rule can vary.
     */
    private static HashMap<String, String> recurrenceMapping = new HashMap<String, String>();
    private static HashMap<String, String> dayMapping = new HashMap<String, String>();
    static {
    	recurrenceMapping.put("frequency", "FREQ");
    	recurrenceMapping.put("interval", "INTERVAL");
    	recurrenceMapping.put("expires", "UNTIL");
    	recurrenceMapping.put("daysInWeek", "BYDAY");
    	recurrenceMapping.put("daysInYear", "BYYEARDAY");
    	recurrenceMapping.put("monthsInYear", "BYMONTH");
    }
    
    static {
    	// Day index as sent by the page (0 is Sunday) to the two-letter RRULE day codes used by
    	// buildDayRule.
    	dayMapping.put("0", "SU");
    	dayMapping.put("1", "MO");
    	dayMapping.put("2", "TU");
    	dayMapping.put("3", "WE");
    	dayMapping.put("4", "TH");
    	dayMapping.put("5", "FR");
    	dayMapping.put("6", "SA");
    }
    
    
    /**
     * Expects the Intent to carry extras, with a non-null "responseString" because setVideoUrl
     * runs a matcher on it; any other missing extra just becomes null.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	 
	    // Window features must be requested before setContentView, which comes later in this
	    // method.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		_context = this.getBaseContext();
		
		// Get the intents.
		Intent intent = getIntent(); 
		_responseString = intent.getExtras().getString("responseString"); 
       	_activityId = intent.getExtras().getString("activityId"); 
        _campaignId = intent.getExtras().getString("campaignId");
        _creativeId = intent.getExtras().getString("creativeId");
        _sessionId = intent.getExtras().getString("sessionId");
        _puid = intent.getExtras().getString("puid");
        _mraidJsFile = intent.getExtras().getString("mraidJs");
		_momentJsFile = intent.getExtras().getString("momentJsFile");
		_closeButtonFile = intent.getExtras().getString("closeButton");
		// Done before loading so _videoUrl is ready for the custom player listener.
		this.setVideoUrl(_responseString);
		
		// Event Manager
		 _eventManager = new EventManager(_activityId, FileUtils.getUserAgent(), this, _campaignId,  _creativeId, _sessionId, _puid);
		
		// Set ASVWebView.ClickCloseButtonListener to this instance ASVActivity.
		_webview = new ASVWebView(this, _eventManager, _closeButtonFile);
		_webview.setCloseButtonListener(this);
		
		// Set JS Interface (API 17 and up: below it the page could reach any Java method through it)
		_jsInterface = new JSInterface(); 
		// Below API 17 no interface is added at all, so none of the listeners registered below can
		// be reached from the page.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			_webview.addJavascriptInterface(_jsInterface, "jsinterface");
		}
		// Load the data.
		_webview.loadHtmlData(_responseString, _mraidJsFile, _momentJsFile);
		
		// Attach the webview to this activity.
		setContentView(_webview.getLayout());
		
		// Fire Impression
		_eventManager.fireEvents(Event.AD_IMPRESSION,  null);
		
		// An empty URL opens nothing. With externalBrowser the URL goes to the system VIEW handler
		// with no tracking event or broadcast; otherwise it opens in ASVBrowserActivity after
		// CLICK_TO_URL and ACTION_CLICK_THRU.
		_jsInterface.setOnFrameTappedListener(new OnFrameTappedListener() {
			@Override
			public void onFrameTapped(String frameTappedUrl, boolean externalBrowser) {
				try{
					if (frameTappedUrl.length() != 0) {
					    if (externalBrowser) {
					        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(frameTappedUrl));
					        startActivity(viewIntent);
					    } 
					    else {
					        Intent intent = new Intent(_context, ASVBrowserActivity.class);
							intent.putExtra("extra_url", frameTappedUrl);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_eventManager.fireEvents(Event.CLICK_TO_URL,  null);
							broadcastInterstitialAction(ACTION_CLICK_THRU);
							
							try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									String action = intent.getAction();
									Log.w("miveto", "Could not handle intent action: " + action 
									+ ". Please verify that the activity was declared in the Android manifest.");
								// Fallback when ASVBrowserActivity is not declared: an empty page
								// in whatever app handles VIEW.
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("about:blank")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
					     }
					 }
					 // Result code 1 equals Activity.RESULT_FIRST_USER; it is set after every tap,
					 // including one with an empty URL.
					 setResult(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Close the ad
		_jsInterface.setOnExitAppListener(new Runnable() {
			@Override
			public void run() {
				try{
					// The WebView calls and finish are posted to the main thread; CLOSE_AD is
					// fired from the calling thread and can be sent before the posted block runs.
					runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Lets the page react to 'adtivityadwillclose' first, then moves MRAID
	                    	// state to hidden only if it is still default. The back key and close
	                    	// button run the same pair of scripts.
	                    	_webview.injectJavaScript("var event = document.createEvent('Event'); "+
	                    			"event.initEvent('adtivityadwillclose', true, true); "+
	                    			"document.dispatchEvent(event);");
	                    	
							_webview.injectJavaScript("if ("+
							            "mraid.getState() == STATES.DEFAULT) "+
							                "mraid.internal.fireStateChangeEvent('hidden');");
							finish();
	                    }
					});
					_eventManager.fireEvents(Event.CLOSE_AD, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Open a URL in the in-app browser
		_jsInterface.setOnOpenUrlListener(new OnOpenUrlListener() {
			@Override
			public void onOpenUrl(String url) {
				try{
					if (url.length() != 0) {
						    Intent intent = new Intent(_context, ASVBrowserActivity.class);
							intent.putExtra("extra_url", url);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_eventManager.fireEvents(Event.CLICK_TO_URL,  null);
							broadcastInterstitialAction(ACTION_CLICK_THRU);
							
							try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									String action = intent.getAction();
									Log.w("miveto", "Could not handle intent action: " + action 
									+ ". Please verify that the activity was declared in the Android manifest.");
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("about:blank")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
					     }
					 setResult(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		});
		
		// Call a Native App by a URL if it can be found on the device, otherwise open the browser URL
		_jsInterface.setOnAppCallListener(new OnAppCallListener() {
			@Override
			public void onCallAppOnDevice(String appURL, String browserURL) {
				try {
					 Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appURL));
					 _eventManager.fireEvents(Event.CLICK_TO_INTERACTION,  Event.OPEN_APP);
					 broadcastInterstitialAction(ACTION_CLICK_THRU);
					 startActivity(intent);
				} catch (Exception e) {
					 Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(browserURL));
				     startActivity(viewIntent);
				}
			}
		});
		
		// call a specific package to app market store
		_jsInterface.setOnMarketStoreCallListener(new OnMarketStoreCallListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onCallMarketStore(String marketStorePackage) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					 if(Build.MANUFACTURER.toLowerCase().equals("amazon"))
			         		intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+marketStorePackage));
			         else
			         		intent.setData(Uri.parse("market://details?id="+marketStorePackage));
					 
					 _eventManager.fireEvents(Event.CLICK_TO_INTERACTION,  Event.OPEN_MARKET_STORE);
					 broadcastInterstitialAction(ACTION_CLICK_THRU);
					 startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Play the Video
		_jsInterface.setOnPlayVideoListener(new OnPlayVideoListener() {
			@Override
			public void onPlayVideo(String videoUrl) {
				try {
					if (videoUrl.length() > 0 && videoUrl != null) {
							Intent intent = new Intent();
							intent.putExtra("activityId", _activityId);
							intent.putExtra("responseString", _responseString);
							intent.putExtra("campaignId", _campaignId);
							intent.putExtra("creativeId", _creativeId);
							intent.putExtra("sessionId", _sessionId);
							intent.putExtra("puid", _puid);
							intent.putExtra("videoPath", videoUrl);
							intent.putExtra("videoStart", checkVideoStart);
                        	intent.putExtra("video25", checkVideo25);
                        	intent.putExtra("video50", checkVideo50);
                        	intent.putExtra("video75", checkVideo75);
                        	intent.putExtra("videoEnd", checkVideoEnd);
							intent.setClass(_context, CustomVideoPlayer.class);
							broadcastInterstitialAction(ACTION_VIDEO_START);
					    	startActivityForResult(intent, PLAY_CUSTOM_VIDEO_PLAYER);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Play Custom Video Player
        _jsInterface.setOnPlayCustomVideoPlayerListener(new Runnable() {
			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT < VERSION_CODE_ICE_CREAM_SANDWICH) {
						
						if (_videoUrl != null) {
							Intent intent = new Intent();
							
							intent.putExtra("activityId", _activityId);
							intent.putExtra("responseString", _responseString);
							intent.putExtra("campaignId", _campaignId);
							intent.putExtra("creativeId", _creativeId);
							intent.putExtra("sessionId", _sessionId);
							intent.putExtra("puid", _puid);
							intent.putExtra("videoPath", _videoUrl);
							intent.putExtra("videoStart", checkVideoStart);
                        	intent.putExtra("video25", checkVideo25);
                        	intent.putExtra("video50", checkVideo50);
                        	intent.putExtra("video75", checkVideo75);
                        	intent.putExtra("videoEnd", checkVideoEnd);
							intent.setClass(_context, CustomVideoPlayer.class);
							broadcastInterstitialAction(ACTION_VIDEO_START);
					    	startActivityForResult(intent, PLAY_CUSTOM_VIDEO_PLAYER);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Fire video start
        _jsInterface.setOnFireVideoStartListener(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkVideoStart) {
						broadcastInterstitialAction(ACTION_VIDEO_START);
						_eventManager.fireEvents(Event.VIDEO_START, null);
						checkVideoStart = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// Fire video 25% complete
		_jsInterface.setOnFireVideo25Listener(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkVideo25) {
						_eventManager.fireEvents(Event.VIDEO_QUARTILE_1, null);
						checkVideo25 = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// Fire video 50% complete
		_jsInterface.setOnFireVideo50Listener(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkVideo50) {
						_eventManager.fireEvents(Event.VIDEO_MIDPOINT, null);
						checkVideo50 = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// Fire video 75% complete
        _jsInterface.setOnFireVideo75Listener(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkVideo75) {
						_eventManager.fireEvents(Event.VIDEO_QUARTILE_3, null);
						checkVideo75 = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// Fire video end
        _jsInterface.setOnFireVideoEndListener(new Runnable() {
			@Override
			public void run() {
				try {
					broadcastInterstitialAction(ACTION_VIDEO_END);
					if (_webview.inCustomView()) {
						runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                         _webview.hideCustomView();
		                    }
						});
					}
					if (!checkVideoEnd) {
						_eventManager.fireEvents(Event.VIDEO_COMPLETE, null);
						checkVideoEnd = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (_webview.inCustomView()) {
						_webview.hideCustomView();
					}
				}
		}});
		
     	// Fire Pause Video
        _jsInterface.setOnFireVideoPauseListener(new Runnable() {
			@Override
			public void run() {
				try {
					_eventManager.fireEvents(Event.VIDEO_PAUSE, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		
		// Fire video expand
        _jsInterface.setOnFireVideoExpandListener(new Runnable() {
			@Override
			public void run() {
				try {
					_eventManager.fireEvents(Event.VIDEO_EXPAND, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
        
        
        // Add to Photo
		_jsInterface.setOnAddToPhotoListener(new OnAddToPhotoListener() {
			@Override
			public void onAddToPhotos(String url) {
				try {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("orientation", _forceOrientation);
					intent.putExtra("currentOrientation", _currentOrientation);
					intent.putExtra("allowOrientationChange", _allowOrientationChange);
					intent.setClass(getBaseContext(), AddToPhoto.class);
					_eventManager.fireEvents(Event.CLICK_TO_INTERACTION,  Event.CLICK_TO_PHOTO);
					broadcastInterstitialAction(ACTION_CLICK_THRU);
					startActivityForResult(intent, ADD_TO_PHOTO);
				} catch (Exception e) {
					_webview.fireErrorEvent("unable to add photo", "storePicture");
					e.printStackTrace();
				}
			}
		});

		// Add to Calendar
		_jsInterface.setOnAddToCalendarListener(new OnAddToCalendarListener() {
			private String id=null;
			private String description =null;
			private String location =null;
			private String summary =null;
			private int status =0;
			private String transparency =null;
			private String startTime =null;
			private String endTime =null;
			private String reminder =null;
			private JSONObject recurrence = null;
			private String rrule = null;

			@Override
			public void onAddToCalendar(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("id"))
						this.id = jsonObject.getString("id");
					
					if (jsonObject.has("description"))
						this.description = jsonObject.getString("description");
					
					if (jsonObject.has("location"))
						this.location = jsonObject.getString("location");
					
					if (jsonObject.has("summary"))
						this.summary = jsonObject.getString("summary");
					
					// optInt keeps the previous status when the value is not a number.
					if (jsonObject.has("status"))
						this.status = jsonObject.optInt("status", this.status);
					
					if (jsonObject.has("transparency"))
						this.transparency = jsonObject.getString("transparency");
					
					if (jsonObject.has("start"))
						this.startTime = jsonObject.getString("start");
					
					if (jsonObject.has("end"))
						this.endTime = jsonObject.getString("end");
					
					if (jsonObject.has("reminder"))
						this.reminder = jsonObject.getString("reminder");
					
					if (jsonObject.has("recurrence"))
						recurrence = jsonObject.getJSONObject("recurrence");
					
					// For {"frequency":"weekly","interval":2,"daysInWeek":[1,3]} this gives
					// FREQ=WEEKLY, INTERVAL=2 and BYDAY=MO,WE joined by semicolons.
					if (recurrence !=null)
						this.rrule = buildRRule(recurrence, recurrenceMapping);
					
					// Taken before the edit screen opens so onActivityResult can tell whether an
					// event was added.
					_numCalEventBefore =getCalendarEvent(_context);
					
					Calendar startCalTime = Calendar.getInstance();
					
					// A missing or unparseable start or end makes getDate return null, and
					// Calendar.setTime then throws; the catch reports the error to the page.
					startCalTime.setTime(getDate(startTime));
					
					Calendar endCalTime = Calendar.getInstance();
					endCalTime.setTime(getDate(endTime));
					
					Intent intent = new Intent(Intent.ACTION_EDIT);
			        intent.setType("vnd.android.cursor.item/event");
			        intent.putExtra("beginTime", startCalTime.getTimeInMillis());
			        intent.putExtra("endTime", endCalTime.getTimeInMillis());
			        intent.putExtra("title",description);
			        intent.putExtra("description", summary);
			        intent.putExtra("eventLocation", location);
			        intent.putExtra("eventStatus", status);
			        intent.putExtra("rrule", rrule);
			        _eventManager.fireEvents(Event.CLICK_TO_INTERACTION,  Event.CLICK_TO_CALENDAR);
			        broadcastInterstitialAction(ACTION_CLICK_THRU);
			        // The result is handled in onActivityResult under ADD_TO_CALENDAR.
			        startActivityForResult(intent, ADD_TO_CALENDAR);
				} catch (Exception e) {
					_webview.fireErrorEvent("unable to add event", "createCalendarEvent");
					e.printStackTrace();
				}
					
			}
		});
		
		
		// orientation 
		_jsInterface.setOnOrientaionChangeListener(new OnOrientationListener() {
			// Only "portrait" and "landscape" change the requested orientation; any other value
			// just stores the two flags.
			@Override
			public void onCallMraidOrientation(boolean allowOrientationChange, String forceOrientation) {
				_allowOrientationChange = allowOrientationChange;
				_forceOrientation = forceOrientation;
				
				if (_forceOrientation.equals("portrait")) {
					_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					setRequestedOrientation(_currentOrientation);
				}
				if (_forceOrientation.equals("landscape")) {
					_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					setRequestedOrientation(_currentOrientation);
				}
			}
		});

        // Sent after every listener is in place.
        broadcastInterstitialAction(ACTION_AD_SHOW);
        
        // Simulate a touch down and up on the webview shortly after start
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        final Handler handler = new Handler();
	        Runnable r = new Runnable() {
	            @Override
	            public void run() { 
	            	performClick(_webview, 0);
	            	final Handler handler = new Handler();
	    	        Runnable r = new Runnable() {
	    	            @Override
	    	            public void run() {
	    	            	performClick(_webview, 1);
	    	            }
	    	        };
	    	        handler.postDelayed(r, 500);
	            }
	        };
	        handler.postDelayed(r, 100); 
        }
        
        // Get the current orientation
        this._currentOrientation = this.getResources().getConfiguration().orientation;
    }
    
    /**
     * motionEvent is the MotionEvent action code (0 down, 1 up); the event is at (0, 0), with its
     * event time 100 ms after its down time.
     */
    private void performClick(View view, int motionEvent) {
    	long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        
      MotionEvent _motionEvent = MotionEvent.obtain(
          downTime, 
          eventTime, 
          motionEvent, 
          x, 
          y, 
          metaState
      );
      
      view.dispatchTouchEvent(_motionEvent);
    }
    
    /**
     * The pattern needs a video tag followed by a source src attribute; since "." does not match
     * line breaks, both must be on the same line. For <video><source src="a.mp4"> the group is
     * a.mp4; only the first match is used.
     */
    private void setVideoUrl(String response) {
    	//find out video url
    	 Pattern pattern = Pattern.compile("<video.*?<source src.*?=.*?\"(.*?)\"");
         Matcher matcher = pattern.matcher(response);
         if (matcher.find()) {
         	_videoUrl =	matcher.group(1);
         }
    }
    
    /**
     * Keys missing from the JSON make getString throw, so they are skipped. Each part ends in ";"
     * and the last one is cut off; if no key is present the substring call throws, and the
     * calendar listener's catch reports the error.
     */
    private String buildRRule(JSONObject jsonObject, HashMap<String, String> map) {
    	String rrule = "";
		for (String key : map.keySet()) {
			try {
				if (jsonObject.getString(key) != null) {
					// expires becomes UNTIL in iCalendar UTC form, the array keys are joined with
					// commas, and other values are upper-cased as they are.
					if (map.get(key).equals("UNTIL")) {
						String exp_date = getExpireyDate(jsonObject.getString(key));
						rrule += map.get(key) + "=" +  exp_date + ";";
					}
					else if (map.get(key).equals("BYDAY")) {
						String day_rule = buildDayRule(jsonObject.getJSONArray(key));
						rrule += map.get(key) + "=" +  day_rule + ";";
					} else if (map.get(key).equals("BYMONTH")) {
						String date_rule = buildDateRule(jsonObject.getJSONArray(key));
						rrule += map.get(key) + "=" +  date_rule + ";";
					} else if (map.get(key).equals("BYYEARDAY")) {
						String date_rule = buildDateRule(jsonObject.getJSONArray(key));
						rrule += map.get(key) + "=" +  date_rule + ";";
					} else {
						rrule += map.get(key) + "=" +  jsonObject.getString(key).toUpperCase() + ";";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// remove the last ;
    	return rrule.substring(0, rrule.length() -1);
    }
    
    /**
     * Turns day indexes into RRULE codes joined by commas; [0,6] gives "SU,SA".
     */
    private String buildDayRule(JSONArray array) {
    	String day_rule = "";
    	try {
    		for (short i=0; i<array.length(); i++) {
    			day_rule += dayMapping.get(array.get(i).toString()) +",";
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// remove the last ,
    	return day_rule.substring(0, day_rule.length() -1);
    }
    
    /**
     * Joins the array values as they are; [1,6,12] gives "1,6,12".
     */
    private String buildDateRule(JSONArray array) {
    	String date_rule = "";
    	try {
    		for (short i=0; i<array.length(); i++) {
    			date_rule += array.get(i).toString() + ",";
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// remove the last ,
    	return date_rule.substring(0, date_rule.length() -1);
    }
    
    /**
     * Counts every row in the calendar provider's events table; reading it needs the calendar read
     * permission.
     */
    private static int getCalendarEvent(Context context) {
    	ContentResolver cr = context.getContentResolver();
        
    	_cursor = cr.query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
    	
        int count = _cursor.getCount();
        _cursor.close();
        return count;
    }
    
    /**
     * Parses the page's ISO-8601 form with milliseconds and a literal Z, read as UTC; null or
     * unparseable input gives null.
     */
    private Date getDate(String date) {
    	Date _date = null;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	if (date != null) {
			try {
				_date = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
    	return _date;
    }
    
    /**
     * Converts the same input form to iCalendar basic UTC form for UNTIL, dropping the
     * milliseconds; null or unparseable input gives null.
     */
    @SuppressLint("SimpleDateFormat")
	private String getExpireyDate(String date) {
    	String _expireDate = null;
    	
    	if (date != null) {
	    	try {
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date _date = sourceFormat.parse(date);
				// iCalendar UTC date-time format
				SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				_expireDate = targetFormat.format(_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	return _expireDate;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // The calendar branch ignores resultCode and fires ADD_TO_CALANDER only if the event
    	 // count went up since the edit screen opened.
    	 if (requestCode ==ADD_TO_CALENDAR) {
		    	_numCalEventAfter = getCalendarEvent(_context);
				if (_numCalEventAfter > _numCalEventBefore)
				     _eventManager.fireEvents(Event.ADD_TO_CALANDER, null);
    	 } else if (requestCode ==ADD_TO_PHOTO) {
    		 // Add to Photo
    		 if (resultCode ==RESULT_OK) {
				  _eventManager.fireEvents(Event.ADD_TO_PHOTO,  null);
    		 }
    	 } else if(requestCode == PLAY_CUSTOM_VIDEO_PLAYER){
			// Flags are copied back only on RESULT_OK; otherwise the values held here stay.
			if(resultCode == RESULT_OK) {
				checkVideoStart = data.getExtras().getBoolean("videoStart");
                checkVideo25 = data.getExtras().getBoolean("video25");
                checkVideo50 = data.getExtras().getBoolean("video50");
                checkVideo75 = data.getExtras().getBoolean("video75");
                checkVideoEnd = data.getExtras().getBoolean("videoEnd");
			}
		}
	}
    
    // Clean up the resources
    @Override
    protected void onDestroy() {
        // The web view is taken apart before super.onDestroy, and the dismiss broadcast goes out
        // last.
        if (_webview != null) {
            _webview.removeWebView(_webview);
            _webview.setFocusable(true);
            _webview.removeAllViews();
            _webview.clearHistory();
            _webview.destroy();
        }
        super.onDestroy();
		broadcastInterstitialAction(ACTION_AD_DISMISS);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the web view's history in the activity bundle so onRestoreInstanceState can bring
        // it back.
        _webview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _webview.restoreState(savedInstanceState);
    }
    
    @Override
	protected void onStop() {
        super.onStop();
        _webview.stopLoading();
    }
	
	// Hit the Back Button.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open full-screen custom view is closed and the key consumed; otherwise the page is
		// told about the close, and super handles the key, which by default finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_webview.inCustomView()) {
				_webview.hideCustomView();
				return true;
			}
			_webview.injectJavaScript("var event = document.createEvent('Event'); "+
        			"event.initEvent('adtivityadwillclose', true, true); "+
        			"document.dispatchEvent(event);");
			_webview.injectJavaScript("if ("+
			            "mraid.getState() == STATES.DEFAULT) "+
			                "mraid.internal.fireStateChangeEvent(STATES.HIDDEN);");
			_eventManager.fireEvents(Event.CLOSE_AD, null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Tells the page it is going away and no longer viewable before pausing the web view.
		_webview.injectJavaScript("var event = document.createEvent('Event'); "+
    			"event.initEvent('adtivityadwilldisappear', true, true); "+
    			"document.dispatchEvent(event);");
		_webview.fireViewableChangeEvent(false);
		
		// Call WebView.onPause through reflection
		try {
			// WebView.onPause is looked up by reflection, and any lookup or call failure is
			// ignored.
			Class.forName("android.webkit.WebView")
	            	.getMethod("onPause", (Class[]) null)
	            	.invoke(_webview, (Object[]) null);
 
		} catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
		// Hide the close button
	    hideInterstitialCloseButton();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 try {
			 // Resumes the web view only; viewable true is sent from onRestart, so it follows a
			 // stop, not a pause alone.
			 Class.forName("android.webkit.WebView")
	            .getMethod("onResume", (Class[]) null)
	            .invoke(_webview, (Object[]) null);
 
		 } catch (ClassNotFoundException cnfe) {

		 } catch (NoSuchMethodException nsme) {

		 } catch (InvocationTargetException ite) {

		 } catch (IllegalAccessException iae) {
		 }
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		_webview.fireViewableChangeEvent(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
				
		// Pushes the new screen size, in density-independent units, into the page; each getWidth
		// and getHeight call re-reads the display.
		_webview.fireSizeChangeEvent(getWidth(), getHeight());
		_webview.injectScreenSize(getWidth(), getHeight());
		_webview.injectMaxSize(getWidth(), getHeight());
		_webview.injectCurrentPosition(coordinates[0], coordinates[1], getWidth(), getHeight());
	}
	
	private void broadcastInterstitialAction(String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	// Get Device width
	private int _width=0;
	private int _height =0;
	/**
	 * Width and height are recomputed on every call and kept in _width and _height.
	 */
	private int getWidth() {
		setDisplayMetrics();
		return _width;
	}
	
	// Get Device Height
	private int getHeight() {
		setDisplayMetrics();
		return _height;
	}
	
	/**
	 * Converts pixels to density-independent units: 1080 x 1920 at 480 dpi gives 360 x 640. A
	 * title bar height is subtracted only when _context is an Activity.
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
		    int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		    titleBarHeight = contentViewTop;
		}
	    int width = metrics.widthPixels;
	    int height = metrics.heightPixels - titleBarHeight;
	    
	    _width = (int) (width *(160.0/metrics.densityDpi));
	    _height = (int) (height *(160.0/metrics.densityDpi));
	}
	
	/**
	 * Removes _closeButton from the web view's layout; it is called from onPause.
	 */
	protected void hideInterstitialCloseButton() {
		_webview.getLayout().removeView(_closeButton);
	}
	
	// from ASVWebView.ClickCloseButtonListener
	// when clicked, finish this ASVActivity
	@Override
	public void onClickCloseButton() {
		_webview.injectJavaScript("var event = document.createEvent('Event'); "+
				"event.initEvent('adtivityadwillclose', true, true); "+
				"document.dispatchEvent(event);");
		_webview.injectJavaScript("if ("+
	            "mraid.getState() == STATES.DEFAULT) "+
	                "mraid.internal.fireStateChangeEvent(STATES.HIDDEN); ");
		_eventManager.fireEvents(Event.CLOSE_AD, null);	
		finish();
	}
}
