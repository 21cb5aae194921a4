/*
 * Requests an interstitial ad from a server on a background task, keeps the JSON response, and
 * launches PopupAdActivity to show it. The static state and autoDisplay flag are shared by all
 * instances and are mostly changed under the PopupAd.class lock. Through them load(), presentAd(),
 * makeRequest and showAd agree on whether to start a request, wait for one, or show a stored
 * response at once. makeRequest builds the POST through AdManager from the targeting pairs, sends
 * it over HttpURLConnection and stores the body. For preloads it also fetches the first image in
 * the ad HTML into the static adImageMap. showAd parses the stored response, may lock the
 * Activity's orientation (released six seconds later on a scheduled worker), fills an Intent and
 * notifies the listener.
 */
package com.tordetec.appsponsorsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.tordetec.appsponsorsdk.utils.IOUtils;
import com.voxel.sdk.VoxelSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state, autoDisplay, listener and adImageMap fields are static, so a second instance's
 * construction or request changes what the first one sees.
 */
public class PopupAd {
    private static final String TAG = "PopupAd";

    // ad states
    enum AdState {
        MNGAdStateCreated,                // 0
        MNGAdStateLoading,                // 1
        MNGAdStateLoaded,                 // 2
        MNGAdStateDisplayed,               // 3
        /**
         * Set by load(); when a request started in this state returns, makeRequest caches the ad
         * image instead of marking the ad Loaded.
         */
        MNGAdStatePreLoading
    }

    // default state
    public static AdState state = AdState.MNGAdStateCreated;

    /**
     * Sent through AdManager on each request; setKeywords replaces the value rather than appending
     * to it.
     */
    private String keywords;
    /**
     * Holds a Configuration orientation after makeRequest, but showAd overwrites it with an
     * ActivityInfo screen-orientation constant when it forces rotation; either way it becomes the
     * "orientation" extra.
     */
    private int parentOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Rotation of the default display, read in makeRequest and passed on as the "rotation" extra.
     */
    private int parentRotation = Surface.ROTATION_0;
    /**
     * Value of "custom_frame" from the latest parsed response; its image is fetched into
     * adImageMap and it is passed to the activity as an extra.
     */
    private String customFrame;
    /**
     * Static, so setting a listener on any instance replaces it for all of them.
     */
    public static PopupAdListener popupAdListener;


    /**
     * True when presentAd ran before a response was ready; the request or image callback then
     * shows the ad, and showAd clears it.
     */
    public static boolean autoDisplay = false;

    /**
     * Request code for startActivityForResult, so the calling Activity can recognise the ad
     * activity's result.
     */
    public static final int AD_WILL_DISAPPEAR_CODE = 10000;

    // default size
    private static final int DEFAULT_WIDTH = 200;
    /**
     * Fallback size used when the response has no width or height or is never parsed.
     */
    private static final int DEFAULT_HEIGHT = 200;

    private Context context;
    private String zoneId;
    /**
     * Raw response body waiting to be shown. While it is non-null makeRequest skips the network,
     * and showAd clears it once used.
     */
    private String cachedResponse;
    /**
     * Targeting pairs sent with every request; setters append, so only the "orient" pair is
     * removed before it is re-added.
     */
    private LinkedList<BasicNameValuePair> appInfoPairs;
    /**
     * Rebuilt by each makeRequest; showAd uses it for the session depth count, so a request must
     * have run before any display.
     */
    private AdManager manager;
    private boolean isTestMode = false;
    /**
     * Maps an image URL to the result string from ImageCacheTask; the first value stored for a URL
     * is kept.
     */
    public static Map<String, String> adImageMap;

    // schedule the worker to handle orientation
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * The single Boolean parameter is the pre-cache flag; the request runs in doInBackground and
     * the task's result is always null.
     */
    private class MyAsyncTask extends AsyncTask<Boolean, Integer, String> {
        private boolean isPrecacheCall;
        @Override
        protected String doInBackground(Boolean... params) {
            // Every caller passes exactly one argument; executing with none would throw
            // ArrayIndexOutOfBoundsException here.
            isPrecacheCall = params[0];
            postData();
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
        }

        public void postData() {
            // make server request here
            // in this method, no UI operations should be done in this method
            // if need to do with UI, call publishProgress();
            // this method will execute on non-UI thread
            makeRequest(isPrecacheCall);
        }
    }

    /**
     * popup ad constructor
     *
     * @param c            context
     * @param zid          zone id
     */
    public PopupAd (Context c, String zid) {
        // This constructor always starts a preload at once.
        popupAdInit(c, zid, true);
    }

    /**
     * Passing false lets the caller set targeting and test mode before calling load() or
     * presentAd().
     */
    public PopupAd (Context c, String zid, boolean load) {
        popupAdInit(c, zid, load);
    }

    private void popupAdInit (Context c, String zid, boolean load) {
        context = c;
        zoneId = zid;
        // Targeting pairs and keywords belong to this instance; the shared image cache starts
        // empty again on every construction.
        appInfoPairs = new LinkedList<BasicNameValuePair>();
        keywords="";
        // The static image cache is reset on every construction.
        adImageMap = new HashMap<String, String>();

        if (load) {
            // load() only starts an AsyncTask, so the request runs in the background while
            // VoxelSDK is initialised below.
            load();
        }

        // initialize Voxel
        VoxelSDK.initialize(context, "YOUR_VOXEL_APP_ID","YOUR_VOXEL_API_KEY");
    }

    // call this method to pre-load the ad
    public void load () {
        // Set without the lock before the task starts; presentAd during this state only raises
        // autoDisplay.
        state = AdState.MNGAdStatePreLoading;
        new MyAsyncTask().execute(true);
    }

    // call this method to display the interstitial ad
    public void presentAd () {
        synchronized (PopupAd.class) {
            // Example: presentAd right after new PopupAd(c, zid) finds PreLoading, sets
            // autoDisplay, and the ad appears from the image task callback after the preload
            // returns.
            switch (state) {

                case MNGAdStateCreated:
                    autoDisplay = true;
                    state = AdState.MNGAdStateLoading;
                    // false leaves out the sub8 pre-cache parameter.
                    new MyAsyncTask().execute(false);
                    break;
                case MNGAdStateLoading:
                    autoDisplay = true;
                    break;
                case MNGAdStateLoaded:
                    showAd();
                    break;
                case MNGAdStateDisplayed:
                    // After a display cachedResponse is null, so this call reports didFailToLoad
                    // and resets the state to Created unless a new response arrived.
                    showAd();
                    break;
                case MNGAdStatePreLoading:
                    autoDisplay = true;
                    break;
            }
        }
    }

    public void testMode (boolean test) {
        // Read at the next makeRequest, so it must be set before the request starts.
        this.isTestMode = test;
    }

    /**
     * communicate with ad server
     * @param pre_cache     do pre-caching or not
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void makeRequest(boolean pre_cache) {
        // allow network access on this thread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // StrictMode policies are per thread, so this relaxes the AsyncTask worker thread that
            // runs the request, which later tasks reuse.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // get orientation
        Configuration configuration = context.getResources().getConfiguration();
        // Read on the background thread at request time, so rotating afterwards is not reflected
        // in this request.
        parentOrientation = configuration.orientation;

        // save orientation to be applied ad
        for (Iterator<BasicNameValuePair> it = appInfoPairs.iterator(); it.hasNext(); ) {
            if ("orient".equals(it.next().getName())) {
                it.remove();
            }
        }
        if (parentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Any "orient" pair from an earlier request is removed above, so only one is sent.
            appInfoPairs.add(new BasicNameValuePair("orient", "l"));
        } else {
            appInfoPairs.add(new BasicNameValuePair("orient", "p"));
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        parentRotation = display.getRotation();

        // Each request gets a fresh manager holding the current test mode, pairs and keywords.
        manager = new AdManager(context);
        manager.setTestMode(isTestMode);
        manager.setAppInfoPairs(appInfoPairs);
        manager.setKeywords(keywords);
        manager.setInterstitialView(true);

        // adding params for pre-caching
        if (pre_cache) {
            LinkedList<BasicNameValuePair> appendParams = new LinkedList<BasicNameValuePair>();
            // Only preload requests carry sub8=1.
            appendParams.add(new BasicNameValuePair("sub8", "1"));
            manager.setAppendParameters(appendParams);
        }

        // build request
        HttpPost httpPost = manager.serverRequest(zoneId);

        // if there is already some content
        if (cachedResponse != null) {
            // Example: after a preload the state is Created with a stored body, so presentAd
            // starts a task that lands here, marks Loaded and shows at once because autoDisplay is
            // true.
            synchronized (PopupAd.class) {
                state = AdState.MNGAdStateLoaded;
                if (autoDisplay) {
                    showAd();
                }
            }
            Log.i(TAG, "makeRequest: Using cached content");
        } else {
            Log.i(TAG, "makeRequest: NOT Using cached content");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                // A system property, so below API 8 keep-alive is turned off for the whole
                // process.
                System.setProperty("http.keepAlive", "false");
            }

            try {

                HttpURLConnection urlConnection = (HttpURLConnection) httpPost.getURI().toURL().openConnection();
                String result;
                try {
                    // Enabling output makes HttpURLConnection send a POST with the entity below as
                    // its body.
                    urlConnection.setDoOutput(true);

                    //assign POST parameters
                    OutputStream outputStream = urlConnection.getOutputStream();
                    try {
                        httpPost.getEntity().writeTo(outputStream);
                    } finally {
                        outputStream.close();
                    }
                    httpPost.getEntity().writeTo(System.out);

                    // HttpURLConnection throws IOException here for an error status, which leads
                    // to onRequestFailed.
                    InputStream inputStream = urlConnection.getInputStream();
                    try {
                        result = IOUtils.toString(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } finally {
                    // Disconnects even when writing or reading throws.
                    urlConnection.disconnect();
                }

                // A null or empty body, like an IOException below, resets the state to Created
                // and reports didFailToLoad.
                if (result != null && !result.equals("")) {

                    cachedResponse = result;

                    if (popupAdListener != null) {
                        // Called on the background thread before the state changes below.
                        popupAdListener.didCacheInterstitial();
                    }

                    // 读取自定义边框
                    // 这里对于cache的考虑较简单, 不考略预缓存后timeout失效的问题
                    try {
                       // optString yields "" when the key is missing; a body that is not a JSON
                       // object throws and skips only the frame step, not the state handling
                       // below.
                       customFrame =  new JSONObject(result).optString("custom_frame", "");
                        if (customFrame != null && !customFrame.equals("")) {

                            ImageCacheTask imageCacheTask = new ImageCacheTask(new ImageCacheTask.ImageCacheTaskCallback() {
                                @Override
                                public void onTaskDone(String image_url, String result) {
                                    setImageCache(image_url, result);
                                }
                            });

                            imageCacheTask.execute(customFrame);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "Unable to parse response as json. Response: " + cachedResponse);
                    }

                    // pre-cache the ad
                    synchronized (PopupAd.class) {
                        // Only preloads go through image caching; requests started by presentAd
                        // are marked Loaded and shown if wanted.
                        if (state == AdState.MNGAdStatePreLoading) {
                            cacheAdImage(result);
                        } else {
                            state = AdState.MNGAdStateLoaded;
                            if (autoDisplay) {
                                showAd();
                            }
                        }
                    }

                } else {
                    // A null or empty body fails the same way as a network error.
                    onRequestFailed(new Exception("Empty ad response"));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                onRequestFailed(e);
            } catch (IOException e) {
                e.printStackTrace();
                onRequestFailed(e);
            }
        }
    }

    private void onRequestFailed(Exception e) {
        synchronized (PopupAd.class) {
            // Back to Created so the next presentAd starts a new request; the listener is notified
            // outside the lock on the request thread.
            state = AdState.MNGAdStateCreated;
        }
        if (popupAdListener != null) {
            popupAdListener.didFailToLoad(e);
        }
    }

    /**
     * Show the ad, once it's been cached
     */
    private void showAd() {
        // Cleared first so a later request or image callback does not show this ad a second time.
        autoDisplay = false;

        // default html content
        String htmlContent = "";
        int htmlWidth = DEFAULT_WIDTH;
        int htmlHeight = DEFAULT_HEIGHT;

        // orientation from html content
        String orientation = "both";

        Boolean forceRotate = false;
        String win_url = "";
        String external_args = "";
        String click_url = "";

        try {
            if (cachedResponse != null) {
                JSONObject jsonObject = new JSONObject(cachedResponse);
                htmlContent = jsonObject.optString("html", "");
                htmlWidth = jsonObject.optInt("width", DEFAULT_WIDTH);
                htmlHeight = jsonObject.optInt("height", DEFAULT_HEIGHT);
                orientation = jsonObject.optString("orientation", "both");
                win_url = jsonObject.optString("win_url", "");
                // "{}" as default lets the external_args parse below succeed when the key is
                // missing.
                external_args = jsonObject.optString("external_args", "{}");
                click_url = jsonObject.optString("click_url", "");

                // Example: response says "landscape", device is portrait and the context is an
                // Activity, so the Activity is locked to landscape and unlocked six seconds after
                // launch.
                int tempOrientation = context.getResources().getConfiguration().orientation;

                // Only an Activity's orientation can be forced for the ad.
                if (context instanceof Activity && orientation.equals("landscape") &&
                        tempOrientation != Configuration.ORIENTATION_LANDSCAPE) {

                    forceRotate = true;
                    parentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else if (context instanceof Activity && orientation.equals("portrait") &&
                        tempOrientation != Configuration.ORIENTATION_PORTRAIT) {

                    forceRotate = true;

                    parentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }

                // A JSONException here still leaves htmlContent set, so the ad is shown with the
                // unparsed external_args.
                JSONObject externalArgsJSON = new JSONObject(external_args);
                int voxelCampaignID = externalArgsJSON.optInt("VXLClientConnectionOptionCampaignId", 0);
                int voxelInterstitialEnabled = externalArgsJSON.optInt("VXLInterstitialEnabled", 0);
                // A campaign is prepared only when both values are positive; missing keys default
                // to 0 and skip it.
                if (voxelCampaignID > 0 && voxelInterstitialEnabled > 0) {
                    VoxelSDK.prepareCampaign(voxelCampaignID);
                }
            }
        } catch (JSONException e) {
            // JSONParser; an empty htmlContent is reported as a load failure below
            Log.w(TAG, "Unable to parse response as json.", e);
        }

        if (htmlContent.length() > 0) {
            // Every caller holds the PopupAd.class lock, so this change is guarded.
            state = AdState.MNGAdStateDisplayed;

            // A fragment without the literal "<html>" tag is wrapped in a page with a device-width
            // viewport, zoom disabled, no margin and no tap highlight.
            if (!htmlContent.contains("<html>")) {
                htmlContent = "<html><head><style type=\"text/css\">" +
                        "* {-webkit-tap-highlight-color: transparent;}" +
                        "</style><meta name=\"viewport\" content=\"width=device-width, " +
                        "initial-scale=1.0, " +
                        "maximum-scale=1.0, " +
                        "user-scalable=no\" /></head>" +
                        "<body style=\"margin:0px;\">" +
                        htmlContent +
                        "</body></html>";
            }

            // object for popup ad
            Intent appIntent = new Intent(context, PopupAdActivity.class);
            appIntent.putExtra("html", htmlContent);
            appIntent.putExtra("width", htmlWidth);
            appIntent.putExtra("height", htmlHeight);
            appIntent.putExtra("orientation", parentOrientation);
            appIntent.putExtra("rotation", parentRotation);
            appIntent.putExtra("force_rotate", forceRotate);
            appIntent.putExtra("win_url", win_url);
            appIntent.putExtra("external_args", external_args);
            appIntent.putExtra("click_url", click_url);
            appIntent.putExtra("custom_frame", customFrame);

            // used the content
            cachedResponse = null;

            if (popupAdListener != null) {
                popupAdListener.willAppear();
            }
            // Uses the manager built by the most recent makeRequest.
            manager.increaseSessionDepthCount(zoneId);

            // now start popup ad
            if (context instanceof Activity) {
                // From an Activity the ad returns a result under AD_WILL_DISAPPEAR_CODE and fades
                // in; other contexts must start it with FLAG_ACTIVITY_NEW_TASK.
                Activity activity = (Activity) (context);
                activity.startActivityForResult(appIntent, AD_WILL_DISAPPEAR_CODE);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                context.startActivity(appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            // unlock the orientation after a 6 seconds delay
            if (forceRotate) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        unlockOrientation();
                    }
                };
                // forceRotate is only set when the context is an Activity, which unlockOrientation
                // casts to.
                worker.schedule(task, 6, TimeUnit.SECONDS);
            }

        } else {
            // Reached when html is missing or the response could not be parsed before html was
            // read.
            state = AdState.MNGAdStateCreated;

            cachedResponse = null;
            if (popupAdListener != null) {
                popupAdListener.didFailToLoad(new Exception("HTML Content Empty. Can not display Ad."));
            }
        }
    }

    public static String getSDKVersion () {
        // Returns the version constant kept in AdManager.
        return AdManager.MNG_SDK_VERSION;
    }

    public PopupAdListener getPopupAdListener() {
        return popupAdListener;
    }

    public void setPopupAdListener(PopupAdListener popupAdListener) {
        // Writes the static field, so the listener is shared by all instances.
        this.popupAdListener = popupAdListener;
    }

    /**
     * set the ad state back to origin state
     */
    public void resetState() {
        // Changed without the lock; cachedResponse and autoDisplay are left as they are.
        state = AdState.MNGAdStateCreated;
    }

    /**
     * Within this class only didCacheInterstitial, willAppear and didFailToLoad are called, from
     * the request thread, the image callback or the presentAd caller.
     */
    public interface PopupAdListener {

        public void didCacheInterstitial();

        public void willAppear();

        public void didClickInterstitial();

        public void didFailToLoad(Exception e);

        public void didCloseInterstitial();

        public void willDisappear();


    }
    // ---- advanced parameter ----

    // Set country for geographic targeting
    public void setCountry(String value) {
        // Each call appends, so calling a setter twice sends two pairs with the same name; pairs
        // take effect at the next request.
        appInfoPairs.add(new BasicNameValuePair("country", value));
    }

    // Set region for geographic targeting
    public void setRegion(String value) {
        appInfoPairs.add(new BasicNameValuePair("region", value));
    }

    // Set metro for geographic targeting
    public void setMetro(String value) {
        appInfoPairs.add(new BasicNameValuePair("metro", value));
    }

    // Set city for geographic targeting
    public void setCity(String value) {
        appInfoPairs.add(new BasicNameValuePair("city", value));
    }

    // Set Zip/Postal code for geographic targeting
    public void setZip(String value) {
        appInfoPairs.add(new BasicNameValuePair("zip", value));
    }

    // demographic, gender
    public void setGender(String value) {
        appInfoPairs.add(new BasicNameValuePair("gender", value));
    }

    // demographic, year of birth
    public void setYob(String value) {
        appInfoPairs.add(new BasicNameValuePair("yob", value));
    }

    // Set country for user geographic targeting
    public void setUCountry(String value) {
        appInfoPairs.add(new BasicNameValuePair("u_country", value));
    }

    // Set city for user geographic targeting
    public void setUCity(String value) {
        appInfoPairs.add(new BasicNameValuePair("u_city", value));
    }

    // Set Zip/Postal code user for geographic targeting
    public void setUZip(String value) {
        appInfoPairs.add(new BasicNameValuePair("u_zip", value));
    }

    // targeting adserver from keywords
    public void setKeywords(String value) {
        keywords = value;
    }

    /**
     * parse ad content, if find image url, cache image
     * @param result
     */
    public void cacheAdImage(String result) {
        // Stays "" when no img tag is found, and the image task is still started with it.
        String image_url = "";

        try {
            String webContent = new JSONObject(result).optString("html", "");

            // Takes the first img tag with a quoted src: for <img class="a" src='x.png'> group 1
            // is x.png; an unquoted src does not match.
            Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher matcher = p.matcher(webContent) ;

            if (matcher.find()) {
                image_url = matcher.group(1);
            }

            ImageCacheTask imageCacheTask = new ImageCacheTask(new ImageCacheTask.ImageCacheTaskCallback() {
                @Override
                public void onTaskDone(String image_url, String result) {
                    // The image is stored first, then the ad is shown if presentAd was called
                    // while the image loaded.
                    setImageCache(image_url, result);

                    synchronized (PopupAd.class) {
                        if (autoDisplay) {
                            showAd();
                        }
                    }
                }
            });

            imageCacheTask.execute(image_url);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "pre_cache  JSONException: " + e.getMessage());
        } finally {
            // state change
            if (state != AdState.MNGAdStateLoaded) {
                // Runs right after the image task starts, not when it finishes, so a preload ends
                // in Created with the body kept for the next presentAd.
                state = AdState.MNGAdStateCreated;
            }
        }
    }

    // called after the ad is shown to unlock the orientation
    private void unlockOrientation() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * cache the images for ad
     * @param image_url
     * @param result
     */
    private void setImageCache (String image_url, String result) {
        // A URL already present keeps its first result.
        if (!adImageMap.containsKey(image_url)) {
            adImageMap.put(image_url, result);
        }
    }

    private String getImageCache (String image_url) {
        // Returns "" when no image is stored for the URL.
        String result = "";
        if (image_url != "" && adImageMap.containsKey(image_url)) {
            result = adImageMap.get(image_url);
        }
        return result;
    }
}
