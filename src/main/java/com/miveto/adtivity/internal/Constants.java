/*
 * Shared string settings for the SDK: client name and version, header names read from ad
 * responses, server hosts, MRAID script locations and the codes for tracked ad and video events.
 */
package com.miveto.adtivity.internal;

public class Constants {
	
	// assist logging
	public static final boolean LOGGING=true;
	public static final String CLIENT = "android";
	public static final String VERSION = "2.0.1";
	
	public static final String AdtivityMraidJsUrl = "https://cdn.example/mobile/android/prod/mraid.js";


	/**
	 * AdDownloadManager reads all four; it copies the first three into the controller's parameter
	 * map and uses the format header to decide whether an ad is shown.
	 */
	public static final String USER_SESSION_HEADER = "X-AS-S";
	public static final String CAMPAIGN_ID_HEADER = "X-AS-CAM";
	public static final String CREATIVE_ID_HEADER = "X-AS-AD";
	public static final String AD_FORMAT_HEADER = "X-AS-F";
	
	// request url
	public static final String PRODURL = "act.adnetwork.example";
	public static final String STGURL = "stg.adnetwork.example";
	/**
	 * Selects which of the two hosts above requests use; here, production.
	 */
	public static final String REQUEST_URL = PRODURL;
	
	// event url
	public static final String EVENT_URL = "evt.adnetwork.example";
	/**
	 * Same value as EVENT_URL.
	 */
	public static final String PROD_EVENT_URL = "evt.adnetwork.example";
	public static final String STG_EVENT_URL = "stg.adnetwork.example";

	// events
	public static final String VIDEO_START = "17";
	public static final String VIDEO_QUARTILE_1 = "18";
	public static final String VIDEO_MIDPOINT = "19";
	public static final String VIDEO_QUARTILE_3 = "20";
	public static final String VIDEO_COMPLETE = "21";
	public static final String VIDEO_PAUSE = "22";
	public static final String OPENAD = "6";
	public static final String CLOSEAD = "14";
	public static final String CLICK_TO_URL = "7";
	public static final String CLICK_TO_INTERACTION = "15";
	public static final String USER_TAPS_FULLSCREEN_VIDEO_PLAYER = "28";
	public static final String VIDEO_EXPAND = "26";
	public static final String USER_TAPS_INLINE_VIDEO_PLAYER = "27";
	public static final String SKIPAD = "31";
	public static final String ADD_TO_CALANDER = "33";
	public static final String ADD_TO_PHOTO = "34";
	public static final String USER_TAPS_INLINE_VIDEO_ADFRAME = "32";
	
	/**
	 * Unlike AdtivityMraidJsUrl, these two locations use plain http.
	 */
	public static final String AdtivityMraidJsUrlProd = "http://cdn.example/mobile/android/prod/mraid.js";
	public static final String AdtivityMraidJsUrlStage = "http://storage.example/mobile/android/stage/mraid.js";
	
}
