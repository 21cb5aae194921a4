/*
 * Loads and shows MoPub ads for calls from Unity, where each call passes an int bitmask of AdType
 * flags. setupAds sets up the shared client with the Unity player's current activity and preloads
 * the requested formats. handleAdOpportunity later shows an interstitial or places a banner in
 * that activity's content view. Both methods look up the activity at call time.
 */
package com.cydero.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvifen.core.Application;
import com.renvifen.core.ads.MoPubClient;

public class AdService extends CoreService
{
    /**
     * Each constant holds its own single bit so that flags can be ORed into one mask; for example,
     * 0x5 asks for TopBanner and Interstitial.
     */
    public enum AdType
    {
        TopBanner(0x00000001),
        BottomBanner(0x00000002),
        Interstitial(0x00000004);

        private int value;

        private AdType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * True when every bit of this constant is set in the mask; with mask 6, BottomBanner
         * matches because 2 & 6 == 2, but TopBanner does not because 1 & 6 == 0.
         */
        public boolean matches(int value)
        {
            return ((this.value & value) == this.value);
        }
    }

    private static final String TAG = AdService.class.getCanonicalName();

    @UnityCallable
    public static void setupAds(int adTypes, String methodName)
    {
        Activity activity = Application.getUnityPlayer().getCurrentActivity();
        // The shared client is set up on every call, whatever the mask, before any of the loads
        // below.
        MoPubClient.setupSharedClientWithInterstitialAdActivity(activity);
        if(AdType.Interstitial.matches(adTypes)){
            MoPubClient.setInterstitialAdActivity(activity);
            MoPubClient.loadInterstitialAd();
        }
        // Both banner flags trigger the same banner load, so a mask with both set runs it twice.
        if(AdType.BottomBanner.matches(adTypes)){
            MoPubClient.loadBannerAd();
        }
        if(AdType.TopBanner.matches(adTypes)){
            MoPubClient.loadBannerAd();
        }
    }

    @UnityCallable
    public static void handleAdOpportunity(int adTypes, String methodName)
    {
        if(AdType.Interstitial.matches(adTypes)){
            MoPubClient.showInterstitialAd();
        }
        // One load and placement serves either banner flag, or both (then at the bottom), in the
        // activity's content.
        if(AdType.TopBanner.matches(adTypes) || AdType.BottomBanner.matches(adTypes)){
            MoPubClient.loadBannerAd();
            Activity activity = Application.getUnityPlayer().getCurrentActivity();
            int gravity = AdType.BottomBanner.matches(adTypes) ? Gravity.BOTTOM : Gravity.TOP;
            MoPubClient.placeBanner(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
    }
}
