/*
 * Loads a banner from one adapter class on demand. Each `load` invalidates the previous adapter,
 * builds a new one by reflection, and hands it a listener. The listener logs elapsed time since
 * the load started and reports back through a delegate that receives the banner view and toggles
 * the load button. `destroy` invalidates whatever adapter is current.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BannerAdNetworkController {
	@SuppressWarnings("unused")
	private static final String TAG = BannerAdNetworkController.class.getCanonicalName();
	
	public interface BannerAdNetworkControllerDelegate {
		public void useBannerView(View bannerView);
		public void hideLoadButton();
		public void showLoadButton();
	}
	
	private BannerAdNetworkControllerDelegate delegate;
	
	private Context context;
	private Class<? extends CustomEventBanner> customEventBannerSubclass;
	private CustomEventBanner customEventBanner;
	/**
	 * Set at the start of every `load`. The listener uses it to compute elapsed time, and the null
	 * check there falls back to 0.
	 */
	private @Nullable Date adLoadStartTime = null;
	
	public BannerAdNetworkController(Context context, Class<? extends CustomEventBanner> customEventBannerSubclass, BannerAdNetworkControllerDelegate delegate) {
		this.context = context;
		this.customEventBannerSubclass = customEventBannerSubclass;
		this.delegate = delegate;
	}
	
    /**
     * If no adapter can be built, this logs and returns without hiding the button, so the user can
     * try again.
     */
    public void load() {
    	if (customEventBanner != null) {
    		customEventBanner.onInvalidate();
    	}
    	
    	adLoadStartTime = new Date();
    	
    	customEventBanner = createCustomEventBanner();
    	if (customEventBanner == null) {
    		BannerAdLogEventController.logProxyLifecycleAdLogEvent(customEventBannerSubclass, "ad network controller could not create adapter");
    		return;
    	}
	    	CustomEventBanner.CustomEventBannerListener customEventBannerListener = new CustomEventBanner.CustomEventBannerListener() {
				@Override
				public void onBannerLoaded(View bannerView) {
	                Date now = new Date();
	                // Example: a load started at 1000 ms that finishes at 3500 ms logs "(2500ms)".
	                long timeLapsed = (adLoadStartTime != null) ? 
	                		now.getTime() - adLoadStartTime.getTime():
	                		0;
	                BannerAdLogEventController.logProxyLifecycleAdLogEvent(customEventBannerSubclass, "ad network controller ad loaded (" + timeLapsed + "ms)");
	                
					delegate.useBannerView(bannerView);
	                delegate.showLoadButton();
				}

				@Override
				public void onBannerFailed(MoPubErrorCode moPubErrorCode) {
	                Date now = new Date();
	                long timeLapsed = (adLoadStartTime != null) ? 
	                		now.getTime() - adLoadStartTime.getTime():
	                		0;
	                BannerAdLogEventController.logProxyLifecycleAdLogEvent(customEventBannerSubclass, "ad network controller ad failed (" + timeLapsed + "ms)");
	                
	                // A failure only brings the button back. No view is passed to the delegate.
	                delegate.showLoadButton();
				}

				@Override
				public void onBannerExpanded() {}

				@Override
				public void onBannerCollapsed() {}

				@Override
				public void onBannerClicked() {}
				
    			@Override
    			public void onLeaveApplication() {}
	    	};
	    	
	    	Map<String, Object> localExtras = new HashMap<String, Object>();
	    	Map<String, String> serverExtras = new HashMap<String, String>();
	    	
	    	// Hiding happens before `loadBanner`. If the adapter calls back during that call,
	    	// `showLoadButton` runs after the hide and leaves the button visible.
	    	delegate.hideLoadButton();
	    	customEventBanner.loadBanner(context, customEventBannerListener, localExtras, serverExtras); 
    }
    
	/**
	 * `setAccessible` lets a non-public no-argument constructor be used. Any of the four caught
	 * reflection exceptions results in null.
	 */
	private CustomEventBanner createCustomEventBanner() {
    	CustomEventBanner customEventBanner = null;
    	
    	try {
    		Constructor<? extends CustomEventBanner> constructor = customEventBannerSubclass.getDeclaredConstructor((Class[]) null);
    		constructor.setAccessible(true);
    		customEventBanner = constructor.newInstance();
    	}
    	catch (NoSuchMethodException e) {}
    	catch (IllegalAccessException e) {}
    	catch (InstantiationException e) {}
    	catch (InvocationTargetException e) {}
    	
    	return customEventBanner;
	}

	/**
	 * The adapter reference is kept after invalidation. A later `load` will invalidate it once
	 * more before replacing it.
	 */
	public void destroy() {
		if (customEventBanner != null) {
    		customEventBanner.onInvalidate();
    	}
	}
}
