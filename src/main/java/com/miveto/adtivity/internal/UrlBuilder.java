package com.miveto.adtivity.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Builds the ad request URL from device state plus optional user settings; each buildUrlString
 * call restarts the string, while the uid is cached per instance.
 */
public class UrlBuilder {
	
	private Context _context;
	private SharedPreferences _prefs;
	private String _activityId;
	private String _userAgent;
	private String _androidId;
	private ConnectivityManager _connectivityManager;
	private boolean _firstParam;
	private StringBuilder _stringBuilder;
	private String _uid;
	private Map<String, Object> _userObj;
	private String _userFacebookId;
	private String _userPuid;
	private double _userLat;
	private double _userLon;
	private int _userAge;
	private int _userMinAge;
	private int _userMaxAge;
	private String _userGender;
	private Map<String, Object> _userSettings;
	
	// Set Builder Settings
	public UrlBuilder(Context ctx, String id, String ua, HashMap<String, Object> settings, String androidId) {
		_context = ctx;
		_activityId = id;
		_userAgent = ua;
		_androidId = androidId;
		_connectivityManager = (ConnectivityManager)_context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		_prefs = _context.getSharedPreferences("com.miveto.adtivity.internal", Context.MODE_PRIVATE);
		
		// With null settings, setSettings returns early and every user field keeps its default:
		// null strings and zero numbers.
		if (settings != null) {
			_userSettings = settings;
		}
		
		setSettings();
	}
	
	/**
	 * Set up Custom user settings if available
	 */
	private void setSettings() {
		
		if (_userSettings == null) {
			return;
		}
		
		// A value is taken only when it has exactly the expected type; any other type is silently
		// ignored and the field keeps its default.
		if(_userSettings.get("AdtivityDataKeyPUID") != null &&
				_userSettings.get("AdtivityDataKeyPUID") instanceof String) {
			
			_userPuid = _userSettings.get("AdtivityDataKeyPUID").toString();
		}
		
		// Latitude and longitude are taken only as a pair of Doubles; a Float, or only one key
		// present, leaves both at 0.0.
		if(_userSettings.get("AdtivityDataKeyLat") != null &&
				_userSettings.get("AdtivityDataKeyLon") != null &&
				_userSettings.get("AdtivityDataKeyLat") instanceof Double &&
				_userSettings.get("AdtivityDataKeyLon") instanceof Double) {
				
			_userLat = (Double) _userSettings.get("AdtivityDataKeyLat");
			_userLon = (Double) _userSettings.get("AdtivityDataKeyLon");
		}
		
		if(_userSettings.get("AdtivityDataKeyFBID") != null &&
				_userSettings.get("AdtivityDataKeyFBID") instanceof String) {
			
			_userFacebookId = _userSettings.get("AdtivityDataKeyFBID").toString();
		}
		
		if(_userSettings.get("AdtivityDataKeyAge") != null &&
				_userSettings.get("AdtivityDataKeyAge") instanceof Integer) {
			
			_userAge = (Integer) _userSettings.get("AdtivityDataKeyAge");
		}
		
		// The age range is likewise taken only when both bounds are Integers.
		if(_userSettings.get("AdtivityDataKeyAgeRangeMax") != null &&
				_userSettings.get("AdtivityDataKeyAgeRangeMin") != null &&
				_userSettings.get("AdtivityDataKeyAgeRangeMax") instanceof Integer &&
				_userSettings.get("AdtivityDataKeyAgeRangeMin") instanceof Integer) {
			
			_userMaxAge = (Integer) _userSettings.get("AdtivityDataKeyAgeRangeMax");
			_userMinAge = (Integer) _userSettings.get("AdtivityDataKeyAgeRangeMin");
		}
		
		if(_userSettings.get("AdtivityDataKeyGender") != null &&
				_userSettings.get("AdtivityDataKeyGender") instanceof String) {
			
			_userGender = _userSettings.get("AdtivityDataKeyGender").toString();
		}
		
		if(_userSettings.get("AdtivityDataKeyData") != null &&
				_userSettings.get("AdtivityDataKeyData") instanceof Map<?, ?>) {
			
			// This is an unchecked cast, so the map's keys are assumed to be Strings when it is
			// later turned into JSON.
			_userObj = (Map<String, Object>) _userSettings.get("AdtivityDataKeyData");
		}
		
	}
	
	/**
	 * Builds the ad request URL
	 * @return String
	 */
	public String buildUrlString() {
			
		// Initialze UrlString
		setInitUrlString("act.adtivity.io");
		
		// String Params
		setParam("v", "2.0.1");
		// Parameters appear in the URL in call order, and setInitUrlString must run before the
		// first one because it resets the builder and the '?' flag.
		setParam("os", "android");
		setParam("net", getNetWorkInfo());
		// Only ua and obj are URL-encoded because they can hold spaces, '&' or '='; the other
		// values are appended raw, so they must stay free of such characters.
		setParamEncode("ua", _userAgent);
		setParam("res", getResoution());
		// This is always sent; without user coordinates it reads "0.0,0.0".
		setParam("ll", getLatLong());
		setParam("gen", _userGender);
		// Set users age based on which system they've used
		setParam("age", getUserAge());
		setParam("uid.fb", _userFacebookId);
		setParam("uid.p", _userPuid);
		setParam("udid.aid", _androidId);
		setParam("perm", getPerm());
		// Set users JSONified object
		setParamEncode("obj", getJsonObjString());
			
		// Check for current uid
		if (_uid == null) {
			// The uid is stored in preferences, so it stays the same across restarts until app
			// data is cleared.
			setUid();
		}
		// Set uid
		setParam("uid.a", _uid);
		
		// Return UrlString
		return getFinalUrlString();
	}
	
	/*****************************************************************************************
	 ********************************** UrlBuilder Methods *************************************
	*****************************************************************************************/
	
	/**
	 * Returns the built string.
	 * @return String
	 */
	protected String getFinalUrlString() {
		
		return _stringBuilder.toString();
	}
	
	/**
	 * Initializes the UrlString
	 * @param hostname
	 */
	protected void setInitUrlString(String hostname) {
				
		// The hostname and activity id are inserted without encoding.
		_stringBuilder = new StringBuilder("https://" + hostname + "/ads/" + _activityId);
		this._firstParam = true;
	}
	
	/**
	 * Sets a URL Param
	 * @param key
	 * @param value
	 */
	protected void setParam(String key, String value) {
		
		this.addParam(key, value);
	}
	
	/**
	 * Sets a URL Param encodeing the value
	 * @param key
	 * @param value
	 */
	protected void setParamEncode(String key, String value) {
		
		this.addParamEncode(key, value);
	}
	
	/**
	 * Returns the users screen resolution in density-independent pixels,
	 * shorter side first
	 * @return String
	 */
	private String getResoution() {
		
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
			
		if (_context instanceof Activity) {
			Activity activity = (Activity) _context;
			Window window = activity.getWindow();
			Rect rectgle= new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		} 
			
		// Converts pixels to dp and truncates, e.g. 1080x1920 at 480 dpi gives factor 160/480, so
		// 360x640.
		int width  = (int) (dm.widthPixels  * (DisplayMetrics.DENSITY_DEFAULT / (double) dm.densityDpi));
		int height = (int) (dm.heightPixels * (DisplayMetrics.DENSITY_DEFAULT / (double) dm.densityDpi));
		
		// Puts the shorter side first, so portrait and landscape report the same string.
		if (width > height) {
			int temp = width;
			width = height;
			height = temp;
		}
		
		return new StringBuilder().append(width).append("x").append(height).toString(); 
	}
	
	/**
	 * Returns the type of connection the user is on
	 * @return String
	 */
	public String getNetWorkInfo() 
	{
		String netType;
		
	    // WiFi is checked first, so when both networks are up the result is "1"; a connecting
	    // network counts as connected.
	    if (isUsingWiFi(_context)) {
	        netType = "1"; 
	    } else if (isUsingMobileData(_context)) {
	        netType = "0";
	    } else {
	    	netType = "NoNetwork";
	    }
	    return netType;
	}
	
	/**
	 * Returns if the user is on WIFI
	 * @param ctx
	 * @return boolean
	 */
	private boolean isUsingWiFi(Context ctx) 
	{
	    NetworkInfo mWifi = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return mWifi != null && (mWifi.getState() == NetworkInfo.State.CONNECTED ||
	    		mWifi.getState() == NetworkInfo.State.CONNECTING);
	}
	
	/**
	 * Returns if the users connected via Mobile Data
	 * @param ctx
	 * @return boolean
	 */
	private boolean isUsingMobileData(Context ctx) 
	{
	    NetworkInfo mMobile = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    return mMobile != null && (mMobile.getState() == NetworkInfo.State.CONNECTED ||
	    		mMobile.getState() == NetworkInfo.State.CONNECTING);
	}
	
	/**
	 * Adds a "Param Delimiter" and the key, URL-encoded value with an '=' separating
	 * @param key
	 * @param value
	 */
	protected void addParamEncode(String key, String value) {
		_stringBuilder.append(getParamDelimiter());
		_stringBuilder.append(key);
		_stringBuilder.append("=");
		// A null value still emits the key, as "key=" with an empty value.
		if (value == null) {
			value = "";
		}
		_stringBuilder.append(Uri.encode(value));
	}
	
	/**
	 * Adds a "Param Delimiter" and the key, value with an '=' separating
	 * @param key
	 * @param value
	 */
	protected void addParam(String key, String value) {
		_stringBuilder.append(getParamDelimiter());
		_stringBuilder.append(key);
		_stringBuilder.append("=");
		if (value == null) {
			value = "";
		}
		_stringBuilder.append(value);
	}
	
	/**
	 * Adds a '?' for the first, and then alternates '&'
	 * @return String
	 */
	private String getParamDelimiter() {
		
		String delim;
		
		// The flag flips on first use, so only the first parameter gets '?'.
		if (_firstParam) {
			_firstParam = false;
			delim = "?";
		}
		else {
			delim = "&";
		}
		
		return delim;
	}
	
	/**
	 * Sets the uid
	 */
	private void setUid() {
		
		String res = readFromFile();
		
		// A new random UUID is made only when none is stored yet.
		if (res == null) {
			
			_uid = UUID.randomUUID().toString();
			// Write Uid
			writeToFile(_uid);
		}
		else {
			// Set Uid
			_uid = readFromFile();
		}
	}
	
	/**
	 * Write to shared preferences
	 * @param data
	 */
	private void writeToFile(String data) {
		
		// commit() writes synchronously, and the "uid.a" key must match the one in readFromFile.
		_prefs.edit().putString("uid.a", data).commit();
	}
	
	/**
	 * Read from shared preferences
	 * @return Uid
	 */
	private String readFromFile() {
		
		return _prefs.getString("uid.a", null);
	}
	
	/**
	 * Returns user Lat, Long
	 * @return String
	 */
	private String getLatLong() {
		
		return new StringBuilder().append(this._userLat).append(",").append(this._userLon).toString();
	}
	
	/**
	 * Returns the users permissions
	 * @return String
	 */
	private String getPerm() {
		
		String perm;
		
		// Codes are 1 for calendar write and 2 for external storage write; with neither, null
		// yields an empty "perm=".
		if (hasCalPermission() && hasPhotoPermission()) {
			perm = "1,2";
		}
		else if (hasCalPermission()) {
			perm = "1";
		}
		else if (hasPhotoPermission()) {
			perm = "2";
		}
		else {
			perm = null;
		}
		
		return perm;
	}
	
	/**
	 * Returns the users custom json object as a String
	 * @return String
	 */
	private String getJsonObjString() {
		
		String json;
		
		if (_userObj != null) {
			
			// The result is compact JSON text, which buildUrlString then URL-encodes.
			JSONObject jObj = new JSONObject(_userObj);
			
			json = jObj.toString();
		}
		else {
			json = null;
		}
		
		return json;
	}
	
	/**
	 * UserAge helper method. Returns based on the system the user
	 * used to set their age.
	 * @return String
	 */
	private String getUserAge() {
		
		String userAge;
		
		if (_userAge != 0) {
			userAge = Integer.toString(_userAge);
		}
		else if (_userMinAge != 0 || _userMaxAge != 0) {
			userAge = new StringBuilder().append(_userMinAge).append("-").append(_userMaxAge).toString();
		}
		else {
			userAge = null;
		}
		return userAge;
	}
	
	// Calendar Permission
	private boolean hasCalPermission() {
		
		String permission = "android.permission.WRITE_CALENDAR";
		int res = _context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	
	// Photo Permission
	private boolean hasPhotoPermission() {
		
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		int res = _context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Returns users PUID
	 * @return String
	 */
	public String getPuid() {
		
		// Null unless the settings held a String under the PUID key.
		return _userPuid;
	}
}
