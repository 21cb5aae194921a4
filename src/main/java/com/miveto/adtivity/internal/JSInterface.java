/*
 * Bridge object whose annotated methods a WebView exposes to page JavaScript; each one forwards
 * its call, with any arguments unchanged, to the single callback stored by the matching setter. No
 * parsing or checking happens here, so the meaning of each argument is left to the registered
 * callback. The setters carry no annotation and are not reachable from JavaScript; the host must
 * call them before the page does, because a method whose callback was never set dereferences a
 * null field and throws NullPointerException. WebView runs these methods on its own background
 * thread, so each callback runs there too.
 */
package com.miveto.adtivity.internal;

import android.webkit.JavascriptInterface;

/**
 * Forwards calls from JavaScript to the registered listeners
 */
public class JSInterface {
	/**
	 * One slot per JavaScript entry point; setting a listener again replaces the previous one, and
	 * passing null clears it.
	 */
	private Runnable					_showAdListener;
	private Runnable					_exitListener;
	private Runnable 					_playCustomVideoPlayerListener;
	private Runnable 					_fireVideo25Listener;
	private Runnable 					_fireVideo50Listener;
	private Runnable 					_fireVideo75Listener;
	private Runnable 					_fireVideoStartListener;
	private Runnable 					_fireVideoEndListener;
	private Runnable 					_fireVideoPauseListener;
	private Runnable 					_fireVideoExpandListener;
	private OnOpenUrlListener			_openUrlListener;
	private OnFrameTappedListener	 	_frameTappedListener;
	private OnAppCallListener			_appCallListener;
	/**
	 * Typed as OnMarketStoreCallListener and filled by setOnMarketStoreCallListener, despite the
	 * field name.
	 */
	private OnMarketStoreCallListener	_appStoreListener;
	private OnAddToCalendarListener		_addToCalendarListener;
	private OnAddToPhotoListener		_addToPhotoListener;
	private OnPlayVideoListener			_playVideoListener;
	private OnOrientationListener		_orientationListener;
	private OnCustomCloseListener		_customeCloseListener;
	
	@JavascriptInterface
	public void showAd() 
	{
		_showAdListener.run();
	}
	
	@JavascriptInterface
	public void exitApp()
	{
	     _exitListener.run();
	}
	
	@JavascriptInterface
	public void playCustomVideoPlayer()
	{
		_playCustomVideoPlayerListener.run();
	}
	
	@JavascriptInterface
	public void fireVideo25()
	{
		_fireVideo25Listener.run();
	}
	
	@JavascriptInterface
	public void fireVideo50()
	{
		_fireVideo50Listener.run();
	}
	
	@JavascriptInterface
	public void fireVideo75()
	{
		_fireVideo75Listener.run();
	}
	
	@JavascriptInterface
	public void fireVideoStart()
	{
		_fireVideoStartListener.run();
	}
	
	@JavascriptInterface
	public void fireVideoEnd()
	{
		_fireVideoEndListener.run();
	}
	
	@JavascriptInterface
	public void fireVideoPause()
	{
		_fireVideoPauseListener.run();
	}
	
	@JavascriptInterface
	public void fireVideoExpand()
	{
		_fireVideoExpandListener.run();
	}
	
	@JavascriptInterface
	public void openUrl(String url)
	{
		_openUrlListener.onOpenUrl(url);
	}
	   
	@JavascriptInterface
	public void open(String frameTappedUrl, boolean externalWebview)
	{   
	    _frameTappedListener.onFrameTapped(frameTappedUrl, externalWebview);
	}   
	
	@JavascriptInterface
	public void callAppOnDevice(String appURL, String browserURL)
	{
	    _appCallListener.onCallAppOnDevice(appURL, browserURL);
	}  
	
	@JavascriptInterface
	public void callMarketStore(String marketStoreUrl)
	{
	    _appStoreListener.onCallMarketStore(marketStoreUrl);
	}
	
	/**
	 * The JSON text is passed through unparsed; decoding it is up to the listener.
	 */
	@JavascriptInterface
	public void addToCalendar(String parameterJSON)
	{
	    _addToCalendarListener.onAddToCalendar(parameterJSON);
	}
	@JavascriptInterface
	public void addToPhotos(String photoUrl)
	{
	    _addToPhotoListener.onAddToPhotos(photoUrl);
	}   
	
	@JavascriptInterface
	public void playVideo(String url)
	{
	     _playVideoListener.onPlayVideo(url);
	}
	
	/**
	 * Maps to onCallMraidOrientation; forceOrientation is the raw string from the page.
	 */
	@JavascriptInterface
	public void callOrientationProperties(boolean allowOrientationChange, String forceOrientation)
	{
		_orientationListener.onCallMraidOrientation(allowOrientationChange, forceOrientation);
	}
	
	@JavascriptInterface
	public void callCustomClose(boolean close)
	{
		_customeCloseListener.onCallCustomClose(close);
	}
	    
	public void setOnShowAdListener(Runnable listener) 
	{
		_showAdListener = listener;
	}
	
	public void setOnExitAppListener(Runnable listener) 
	{
		_exitListener = listener;
	}
	
	/**
	 * Registers the Runnable for playCustomVideoPlayer, which takes no arguments from the page.
	 */
	public void setOnPlayCustomVideoPlayerListener(Runnable listener) 
	{
		_playCustomVideoPlayerListener = listener;
	}
	
	public void setOnFireVideo25Listener(Runnable listener) 
	{
		_fireVideo25Listener = listener;
	}
	
	public void setOnFireVideo50Listener(Runnable listener) 
	{
		_fireVideo50Listener = listener;
	}
	
	public void setOnFireVideo75Listener(Runnable listener) 
	{
		_fireVideo75Listener = listener;
	}
	
	public void setOnFireVideoStartListener(Runnable listener) 
	{
		_fireVideoStartListener = listener;
	}
	
	public void setOnFireVideoEndListener(Runnable listener) 
	{
		_fireVideoEndListener = listener;
	}
	
	public void setOnFireVideoPauseListener(Runnable listener) 
	{
		_fireVideoPauseListener = listener;
	}
	
	public void setOnFireVideoExpandListener(Runnable listener) 
	{
		_fireVideoExpandListener = listener;
	}
	
	public void setOnOpenUrlListener(OnOpenUrlListener listener) 
	{
		_openUrlListener = listener;
	} 
	   
	public void setOnFrameTappedListener(OnFrameTappedListener listener) 
	{
		_frameTappedListener = listener;
	} 
	
	public void setOnAppCallListener(OnAppCallListener listener)
	{
		_appCallListener = listener;
	}
	
	public void setOnMarketStoreCallListener(OnMarketStoreCallListener listener)
	{
		_appStoreListener = listener;
	}
	
	public void setOnAddToCalendarListener(OnAddToCalendarListener listener)
	{
		_addToCalendarListener = listener;
	}
	
	public void setOnAddToPhotoListener(OnAddToPhotoListener listener)
	{
		_addToPhotoListener = listener;
	}
	
	public void setOnPlayVideoListener(OnPlayVideoListener listener)
	{
		_playVideoListener = listener;
	}
	
	/**
	 * Registers the callback used by callOrientationProperties.
	 */
	public void setOnOrientaionChangeListener(OnOrientationListener listener)
	{
		_orientationListener = listener;
	}
	
	public void setOnCustomCloseListener(OnCustomCloseListener listener)
	{
		_customeCloseListener = listener;
	}
}
