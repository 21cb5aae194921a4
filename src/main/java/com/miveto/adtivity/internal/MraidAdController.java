/*
 * Ad controller that keeps a cached mraid.js script and refreshes it from a CDN when the server
 * copy is newer. The constructor copies bundled helper assets. loadJsFiles then picks the script
 * text, from the SharedPreferences cache or the bundled copy, and starts a HEAD request. If the
 * returned Last-Modified date is later than the date stored in preferences, a GET task downloads
 * the script, records the date and writes the text into the asset dir and the cache. Both requests
 * run as AsyncTasks, so their results arrive on the main thread after loadJsFiles returns.
 */
package com.miveto.adtivity.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.miveto.adtivity.AdController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MraidAdController extends AdController {

	private String			_mraidResponse;

	protected MraidAdController(Context context, String activityId, String puid) {
		super(context);
		_context = context;
		_activityId = activityId;
		_puid = puid;
		// Shared store for the cached script and its date, under the keys mraidJS and savedJSDate.
		_prefs = _context.getSharedPreferences("com.miveto.adtivity", Context.MODE_PRIVATE);
		_momentJsFile = FileUtils.copyTextFromJarIntoAssetDir(_context, "/com.miveto.adtivity.moment.js", "/moment.js");
		_closeButtonFile = FileUtils.copyTextFromJarIntoAssetDir(_context, "/com_miveto_adtivity_close.png", "/com_miveto_adtivity_close.png");
	}

	public void setResponse(String url) {
		_responseString = url;
	}

	@Override
	public void loadJsFiles() {
		_mraidJsFile = FileUtils.copyTextFromJarIntoAssetDir(_context, "/com.miveto.adtivity.mraid.js", "/mraid.js");
		setMraidJsFile();
		new HeaderRequestTask().execute("https://cdn.example/mobile/android/prod/com.miveto.adtivity.mraid.js");
	}

	/**
	 * Falls back to the bundled script when nothing is cached, or when a cache exists but the
	 * private file com.miveto.adtivity.mraid.js is missing; it rewrites the cache in both cases.
	 */
	private void setMraidJsFile() {
		if (readFromFile("mraidJS") == null) {
			_mraidJsFile = FileUtils.copyTextFromJarIntoAssetDir(_context, "/com.miveto.adtivity.mraid.js", "/mraid.js");
			writeToFile(_mraidJsFile, "mraidJS");
		} else {
			_mraidJsFile = readFromFile("mraidJS");
			File file = _context.getFileStreamPath("com.miveto.adtivity.mraid.js");
			
			if(!file.exists()){
				_mraidJsFile = FileUtils.copyTextFromJarIntoAssetDir(_context, "/com.miveto.adtivity.mraid.js", "/mraid.js");
				writeToFile(_mraidJsFile, "mraidJS");
			}
		}
	}
	
	/**
	 * Despite the names, these read and write SharedPreferences keys, not files; commit() writes
	 * synchronously.
	 */
	private void writeToFile(String data, String file) {
		_prefs.edit().putString(file, data).commit();
	}
	
	private String readFromFile(String file) {
		return _prefs.getString(file, null);
	}
	
	public void setParamMap(Map<String, String> paramsMap) {
		_paramsMap = paramsMap;
	}

	private class HeaderRequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Connect timeout 18 s, read timeout 60 s, both in milliseconds.
		 */
		private final int TIMEOUT_CONNECTION = 18000;
		private final int TIMEOUT_SOCKET = 60000;

		@Override
		protected String doInBackground(String... urls) {
			String headerDate = null;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
				con.setReadTimeout(TIMEOUT_SOCKET);
				con.setConnectTimeout(TIMEOUT_CONNECTION);
				con.setRequestMethod("HEAD");

				// Any non-200 status or I/O failure yields null, which stops the refresh.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					headerDate = null;
				else
					headerDate = con.getHeaderField("Last-Modified");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return headerDate;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean jsFileOutdated = (result == null || getDateInMilliSec(result) != getSavedJSDate());
			// Downloads only when a date was returned and it parses to a time strictly after the
			// saved one. With nothing saved, the saved time is 0, so any parseable date triggers a
			// download. An unparseable date also parses to 0 and never does.
			if (result != null && jsFileOutdated && result != null && (getDateInMilliSec(result) > getSavedJSDate())) {
				new getMraidResponse(result).execute("https://cdn.example/mobile/android/prod/com.miveto.adtivity.mraid.js");
			}

		}
	}

	@SuppressLint("SimpleDateFormat")
	private long getDateInMilliSec(String date) {
		long dateInMilliSec = 0;
		Calendar lastModifiedDate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		if (date != null) {
			try {
				Date mDate = sdf.parse(date);
				lastModifiedDate.setTime(mDate);
				dateInMilliSec = lastModifiedDate.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return dateInMilliSec;
	}

	/**
	 * Writes the parsed date only when none is stored yet; otherwise it just loads the stored
	 * value into _savedJSDate.
	 */
	private void setSavedJSDate(String result) {
		if (readFromFile("savedJSDate") == null) {
			_savedJSDate = getDateInMilliSec(result);
			writeToFile(String.valueOf(_savedJSDate), "savedJSDate");
		} else {
			_savedJSDate = Long.valueOf(readFromFile("savedJSDate"));
		}
	}

	/**
	 * Returns 0 when nothing is saved, which makes any later parseable date count as newer.
	 */
	private long getSavedJSDate() {
		long savedDate= 0;
		if (readFromFile("savedJSDate") == null) {
			savedDate = 0;
		} else {
			_savedJSDate = Long.valueOf(readFromFile("savedJSDate"));
			savedDate = _savedJSDate;
		}
		
		return savedDate;
	}
	private class getMraidResponse extends AsyncTask<String, Void, String> {

		private final String _lastModified;

		getMraidResponse(String lastModified) {
			_lastModified = lastModified;
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// ByteArrayOutputStream.toString() converts the body with the platform default
				// charset.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// Caught by the empty handlers below, so any failure simply returns null.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			_mraidResponse = result;
			// The Last-Modified date is recorded only when a body was downloaded.
			if (result != null) {
				setSavedJSDate(_lastModified);
			}
			_mraidJsFile = FileUtils.copyStringIntoAssetDir(_context, "/com.miveto.adtivity.mraid.js", _mraidResponse);
			
			writeToFile(_mraidJsFile, "mraidJS");
		}
	}
}
