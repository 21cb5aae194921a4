/*
 * Fetches an ad over HTTP on a background task, loads the returned HTML into a web view, and then
 * downloads media it references into the app cache so the ad markup can point at local copies.
 * getAd clears earlier cached files and starts an AdFetchTask. That task's onPostExecute either
 * reports a failure to the listener or, when the ad-format header is "1", calls
 * AdGetResult.execute. execute builds an MraidAdController, reports success and starts one
 * DownloadResources task per matched video, png, js or jpg URL. Each finished download rewrites
 * the shared _response string and pushes it into the controller, and the listener must be set
 * before getAd because it is called without a null check.
 */
package com.miveto.adtivity.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.miveto.adtivity.AdController;
import com.miveto.adtivity.AdManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdDownloadManager {

	public static final String USER_AGENT_HEADER = "User-Agent";

	/**
	 * The only fetch in flight; getAd cancels it before starting another.
	 */
	private AdFetchTask _currentTask;
	private OnDownloadAdListener _onDownLoadAdListener;
	private Context _context;
	/**
	 * Ad HTML as it is being rewritten: set in AdGetResult.execute, then updated by each finished
	 * DownloadResources, so every local-path substitution builds on the earlier ones.
	 */
	private String _response;

	/**
	 * Held only through setResponse and getResponse; the fetch path writes _response instead.
	 */
	private String _responseString;
	private String _userAgent;
	/**
	 * Written by the fetch task on errors and by onPostExecute, and read in onPostExecute to pick
	 * the failure message.
	 */
	protected AdStatus _adStatus;
	/**
	 * A directory path, not a URL, where downloads are written; getAd recomputes it on each call.
	 */
	private String _cachingUrl;
	public static ASVWebView _asvWebview;
	private MraidAdController _mraidAdController;
	private String _puid;
	private String _activityId;
	private ASVWebView _webView;

	// Constants useful in determining the Android version to see which methods to call
	private static final int VERSION_CODE_GINGERBREAD = 9; // v2.3
    /**
     * API 15: levels above it get a subdirectory in the cache, and levels from it upward run the
     * fetch on the thread pool and cache JPG files.
     */
    private static final int VERSION_CODE_ICE_CREAM_SANDWICH = 15;

	/**
	 * onLoadedAdFailed can also arrive after onLoadedAd, once for each resource download that
	 * fails.
	 */
	public interface OnDownloadAdListener {
		public void onLoadedAd(AdController adController);
		public void onLoadedAdFailed(String message);
	}

	public void setOnDownloadAdListener(OnDownloadAdListener onDownLoadAdListener) {
		this._onDownLoadAdListener = onDownLoadAdListener;
	}

	public enum ResourceType {
		JS, VIDEO, IMAGE, RESOURCE, JPG
	}

	public AdDownloadManager(AdManager adManager, ASVWebView mWebView, String acitivyId, String puid, Context context) {
		this._webView = mWebView;
		this._userAgent = FileUtils.getUserAgent();
		this._context = context;
		this._activityId = acitivyId;
		this._puid = puid;
	}
	/**
	 * Make request to ad server with the item URL to get the ad item for
	 * the placement
	 *
	 * @param url The request URL
	 */
	public void getAd(String url) {
		this._cachingUrl = _context.getCacheDir().getAbsoluteFile().toString();
		if(Build.VERSION.SDK_INT > VERSION_CODE_ICE_CREAM_SANDWICH) {
			String mivetoDir = _cachingUrl + File.separator + "com.miveto.adtivity";
			File mivetoFile = new File(mivetoDir);
			if(!mivetoFile.exists()) {
				mivetoFile.mkdir();
			}
			_cachingUrl = mivetoFile.toString();
		}
		// Removes files left by earlier ads; only names starting with the package prefix are
		// deleted, and every download below is saved under that prefix.
		deleteCache(new File(_cachingUrl));
		// Cancelling with interruption lets a new request replace one still running; AsyncTask
		// then calls onCancelled instead of onPostExecute for the old task.
		if(_currentTask != null) {
			_currentTask.cancel(true);
		}
		_currentTask = new AdFetchTask(this);
		// From API 15, executeOnExecutor with THREAD_POOL_EXECUTOR is found and invoked by
		// reflection, so the fetch does not queue behind tasks on the default serial executor. Any
		// exception here is swallowed, which leaves the task unstarted and the listener uncalled.
		if(Build.VERSION.SDK_INT >= VERSION_CODE_ICE_CREAM_SANDWICH){
			// run on the thread pool executor via reflection
			Class<?> task = AdFetchTask.class;
			Class<?>[] paramTypes = {Executor.class, Object[].class};

			String[] paramStrings = {url};
			try {
				Method execMethod = task.getMethod("executeOnExecutor", paramTypes);
				Field execField = task.getField("THREAD_POOL_EXECUTOR");
				execMethod.invoke(_currentTask, execField.get(task), paramStrings);
			} catch (Exception e) {
			}
		} else {
			_currentTask.execute(url);
		}

		return;
	}

	/**
	 * Returns the first header with that name, or null when the response lacks it.
	 */
	private static String getHeaderValue(HttpResponse httpResponse, String headerName) {
		Header header = httpResponse.getFirstHeader(headerName);
		return header == null ? null : header.getValue();
	}


	public void setResponse(String responseString) {
		this._responseString = responseString;
	}

	public String getResponse() {
		return this._responseString;
	}

	public String getPuid() {
		return _puid;
	}

	public MraidAdController getMraidAdController() {
		return _mraidAdController;
	}

	/**
	 * Runs the ad request off the UI thread; each instance owns one HttpClient, which is shut down
	 * after its single request.
	 */
	private class AdFetchTask extends AsyncTask<String, Void, AdGetResult> {
		private AdDownloadManager mDownloadManager;
		private ASVWebView mWebView;
		private Exception mException;
		private HttpClient mHttpClient;

		private AdFetchTask(AdDownloadManager adFetcher) {
			mDownloadManager = adFetcher;
			mWebView = mDownloadManager._webView;
			mHttpClient = getDefaultHttpClient() ;
		}

		@Override
		protected AdGetResult doInBackground(String... urls) {
			AdGetResult result = null;

			try {
				result = fetch(urls[0]);
			} catch (Exception e) {
				_adStatus = AdStatus.UNKNOWN_ERROR;
			} finally {
				// Make sure the HttpClient is shut down
				shutdownHttpClient();
			}

			return result;
		}

		/**
		 * Returns a result only for a 2xx status with a body, and anything else sets SERVER_ERROR
		 * and returns null. Example: 201 gives 201 / 100 == 2 and is accepted, while 304 gives 3
		 * and is rejected.
		 */
		private AdGetResult fetch(String url) throws Exception {
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader(USER_AGENT_HEADER, mDownloadManager._userAgent);

			HttpResponse response = mHttpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (response != null && entity != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode / 100 == 2) {
					// get response header
					String campaignId = getHeaderValue(response, Constants.CAMPAIGN_ID_HEADER);
					String creativeId = getHeaderValue(response, Constants.CREATIVE_ID_HEADER);
					String sessionId = getHeaderValue(response, Constants.USER_SESSION_HEADER);
					String adFormat = getHeaderValue(response, Constants.AD_FORMAT_HEADER);
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put(Constants.CAMPAIGN_ID_HEADER, campaignId);
					paramsMap.put(Constants.CREATIVE_ID_HEADER, creativeId);
					paramsMap.put(Constants.USER_SESSION_HEADER, sessionId);
					String data = httpEntityToString(entity);

					return new AdGetResult(mWebView, data, paramsMap, adFormat, mDownloadManager);
				} else {
					_adStatus = AdStatus.SERVER_ERROR;
				}
			} else {
				_adStatus = AdStatus.SERVER_ERROR;
			}

			return null;
		}

		@Override
		protected void onPostExecute(AdGetResult result) {
			if (result == null && _adStatus == AdStatus.SERVER_ERROR) {
				_onDownLoadAdListener.onLoadedAdFailed("AdtivityErrorServerError");
			} else if(result == null && _adStatus == AdStatus.UNKNOWN_ERROR){
				_onDownLoadAdListener.onLoadedAdFailed("AdtivityErrorUnknown");
			} else if (result == null) {
				_onDownLoadAdListener.onLoadedAdFailed("AdtivityErrorNoAd");
				_adStatus = AdStatus.NO_AD;
			} else if ("1".equals(result.adFormat))  {
				_adStatus = AdStatus.LOAD_MRAID;
				result.execute();
			} else {
				_onDownLoadAdListener.onLoadedAdFailed("AdtivityErrorNoAd");
				_adStatus = AdStatus.NO_AD;
			}
		}
		/**
		 * Reads the whole body into memory in 4 KB chunks and decodes it with the platform default
		 * charset, not any charset the response declares.
		 */
		private String httpEntityToString(final HttpEntity entity)
				throws IOException {

			final InputStream httpStream = entity.getContent();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte b[] = new byte[4096];
			for (int n; (n = httpStream.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			httpStream.close();
			return out.toString();
		}

		/**
		 * Both timeouts are 10 000 ms, so a stalled connect or read fails after 10 s and ends as
		 * UNKNOWN_ERROR; the socket buffer is 8 KB.
		 */
		private DefaultHttpClient getDefaultHttpClient() {

			// Sets up the http part of the service.
			final int timeoutSocket = 10000;
			final int timeoutConnection = 10000;

			final HttpParams httpParameters = new BasicHttpParams();

			if (timeoutConnection > 0) {
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, timeoutConnection);
			}

			if (timeoutSocket > 0) {
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			}
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			return new DefaultHttpClient(httpParameters);
		}

		/**
		 * Nulling the field makes a second call do nothing.
		 */
		private void shutdownHttpClient() {
			if (mHttpClient != null)
			{
				ClientConnectionManager connectionmanager = mHttpClient.getConnectionManager();
				if (connectionmanager != null) {
					connectionmanager.shutdown();
				}

				mHttpClient = null;
			}
		}
	}

	/**
	 * Carries a successful response from the background thread to the UI thread, where execute is
	 * called.
	 */
	private class AdGetResult {
		ASVWebView webView;
		Map<String, String> paramsMap;
		String adFormat;
		protected String data;
		AdDownloadManager adDownloadManager;

		private AdGetResult (ASVWebView webView, String data, Map<String, String> paramsMap, String adFormat, AdDownloadManager adDownloadManager) {
			this.webView = webView;
			this.data = data;
			this.paramsMap = paramsMap;
			this.adFormat = adFormat;
			this.adDownloadManager = adDownloadManager;
		}

		/**
		 * The listener receives the controller before any local-path substitution; the
		 * controller's response is replaced later as each download finishes.
		 */
		public void execute() {
			webView.loadDataWithBaseURL("", data,"text/html", "utf-8", null);
			if(_adStatus==AdStatus.LOAD_MRAID){
				_mraidAdController = new MraidAdController(_context, _activityId, _puid);
				_mraidAdController.setResponse(data);
				_mraidAdController.setParamMap(paramsMap);
				_response = data;
				_onDownLoadAdListener.onLoadedAd(_mraidAdController);
				cacheVideo(_response, adDownloadManager);
				cacheResources(_response, adDownloadManager);
				if(Build.VERSION.SDK_INT >= VERSION_CODE_ICE_CREAM_SANDWICH) {
					cacheJPG(_response, adDownloadManager);
				}
			}
		}
	}

	private class DownloadResources extends AsyncTask<String, Integer, String> {
		private ResourceType _type;
		private String _originUrl;
		/**
		 * 180*100 gives an 18 000 ms connect timeout and 600*100 a 60 000 ms read timeout.
		 */
		private final int TIMEOUT_CONNECTION = 180*100;
		private final int TIMEOUT_SOCKET = 600*100;
		/**
		 * Set only after the whole body has been copied and both streams closed; onPostExecute
		 * uses it to choose between rewriting the HTML and reporting a cache error.
		 */
		private boolean _cached = false;
		private String dCachingUrl;
		private AdDownloadManager _adDownloadManager;

		public DownloadResources(ResourceType type, String resourceUrl, AdDownloadManager adDownloadManager) {
			_type = type;
			dCachingUrl = resourceUrl;
			_adDownloadManager = adDownloadManager;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				// Recorded as the text to search for in the ad HTML once the file is saved.
				_originUrl = url.toString();

				URLConnection connection = url.openConnection();
				connection.setReadTimeout(TIMEOUT_SOCKET);
				connection.setConnectTimeout(TIMEOUT_CONNECTION);

				connection.connect();


				input = new BufferedInputStream(connection.getInputStream());
				output = new FileOutputStream(dCachingUrl);

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				_cached = true;

			} catch (Exception e) {
			} finally {
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if (_type.equals(ResourceType.VIDEO) && _cached) {
	        	// do video resource replace | replace url
				if(Build.VERSION.SDK_INT >= VERSION_CODE_GINGERBREAD && Build.VERSION.SDK_INT <= VERSION_CODE_ICE_CREAM_SANDWICH) {
					new File(dCachingUrl).setReadable(true,false);
				}
				_response = _response.replace(_originUrl, "file://" + dCachingUrl);
				_mraidAdController.setResponse(_response);
			} else if (!_type.equals(ResourceType.VIDEO) && _cached) {
				// do other resource replace
				_response = _response.replace(_originUrl, "file://" + dCachingUrl);
				_mraidAdController.setResponse(_response);
			} else {
				_onDownLoadAdListener.onLoadedAdFailed("AdtivityErrorCache");
			}
		}
	}

	/**
	 * Uses only the first match: the first quoted value after a <video tag and a later "<source
	 * src ... =". The file name is everything after the last slash, so a URL ending in /clip.mp4
	 * is saved as com.miveto.adtivity.clip.mp4, which carries the prefix that deleteCache removes.
	 */
	private void cacheVideo(String response, AdDownloadManager adDownloadManager) {
		String _videoUrl;
		Pattern regex = Pattern.compile("<video.*?<source src.*?=.*?\"(.*?)\"");
		Matcher m = regex.matcher(response);
		if (m.find()) {
			_videoUrl = m.group(1);
			String fullFileName = _videoUrl.substring(_videoUrl.lastIndexOf('/') + 1,
							_videoUrl.length());
			new DownloadResources(ResourceType.VIDEO, _cachingUrl
					+ "/" + "com.miveto.adtivity." + fullFileName, adDownloadManager)
					.execute(_videoUrl);
		}
	}

	/**
	 * Starts one download per match, each a run from "http" to ".png" or ".js" with no double
	 * quote or semicolon in between; a URL that appears twice is downloaded twice to the same
	 * path.
	 */
	private void cacheResources(String response, AdDownloadManager adDownloadManager) {
		String _resourceUrl;
		Pattern regex = Pattern.compile("http[^\";]*\\.(png|js)");
		Matcher m = regex.matcher(response);
		while (m.find()) {
			_resourceUrl = m.group();
			String fullFileName = _resourceUrl.substring(_resourceUrl.lastIndexOf('/') + 1,
							_resourceUrl.length());
			new DownloadResources(ResourceType.RESOURCE, _cachingUrl
					+ "/" + "com.miveto.adtivity." + fullFileName, adDownloadManager)
					.execute(_resourceUrl);
		}
	}

	/**
	 * Same scan as cacheResources but for ".jpg"; a ".jpeg" ending does not match.
	 */
	private void cacheJPG(String response, AdDownloadManager adDownloadManager) {
		String _jpgUrl;
		Pattern regex = Pattern.compile("http[^\";]*\\.(jpg)");
		Matcher m = regex.matcher(response);
		while (m.find()) {
			_jpgUrl = m.group();
			String fullFileName = _jpgUrl.substring(_jpgUrl.lastIndexOf('/') + 1,
					_jpgUrl.length());
			new DownloadResources(ResourceType.JPG, _cachingUrl
					+ "/" + "com.miveto.adtivity." + fullFileName, adDownloadManager)
					.execute(_jpgUrl);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeAndDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
		sdf.setLenient(false);
		Date today = new Date();
		return sdf.format(today);
	}

	/**
	 * listFiles returns null when the path is not a readable directory.
	 */
	protected File[] getCacheFileNames(File file) {
		return file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("com.miveto.adtivity");
			}
		});
	}

	public void deleteCache(File file) {
		// files.length is read without a null check, so the cache directory must exist.
		File[] files = getCacheFileNames(file);
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}

	}

	/**
	 * Outcome of the last fetch, as set by the fetch task and by onPostExecute.
	 */
	protected enum AdStatus {
		NO_AD, SERVER_ERROR, UNKNOWN_ERROR, LOAD_AD, LOAD_MRAID
	}
}
