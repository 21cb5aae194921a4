/*
 * Fetches the text body of a URL off the main thread and reports the outcome to a listener.
 * doInBackground opens the connection, reads the whole body and checks the status. An IO error or
 * a non-200 status records the exception and calls onRemoteError immediately on the background
 * thread. A success reaches onRemoteSuccess from onPostExecute on the main thread. The exception
 * field is the only link between the two steps.
 */
package com.cydero.ads.utils.remote;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpDownload task for retrieving strings
 */
public class HttpDownloadAsyncTask extends AsyncTask<URL, Void, String> {

    /**
     * Null means the last run succeeded; onPostExecute checks it to decide whether to report
     * success.
     */
    Exception exception;
    HttpDownloadAsyncListener listener;

    public HttpDownloadAsyncTask(HttpDownloadAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(URL... params) {
        exception = null;
        HttpURLConnection connection = null;
        String responseText;
        int response;
        // Only the first URL passed to execute is fetched.
        URL url = params[0];
        try {
            connection = openUrlConnection(url);

            InputStream in = connection.getInputStream();
            responseText = readStream(in);
            // The status is read after the body, so an error status that makes getInputStream
            // throw is handled by the catch.
            response = connection.getResponseCode();

        } catch (IOException e) {
            logFailure(new Pair<String, Object>("CONNECTION_ERROR", e.toString()));
            failExecute(e);
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        connection.disconnect();

        if (response != HttpURLConnection.HTTP_OK) {
            failExecute(new IOException("Server Responded with HTTP: " + Integer.toString(response)));
            return null;
        }

        return responseText;
    }

    @Override
    protected void onPostExecute(String responseText) {
        if (!didExecuteFail()) {
            listener.onRemoteSuccess(responseText);
        }
    }

    protected HttpURLConnection openUrlConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect timeout is 2000 ms and read timeout is 1000 ms; exceeding either raises an
        // IOException that is handled as a connection error.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(1000);

        return connection;
    }

    // Indicate an exceptional condition has occurred during our processing
    private boolean didExecuteFail() {
        return exception != null;
    }

    private void failExecute(Exception exception) {
        this.exception = exception;
        listener.onRemoteError(exception);
    }

    // Converts the IO stream into a string
    private String readStream(InputStream is) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(is);
        StringBuilder sb = new StringBuilder();

        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        // readLine drops line breaks, so a body with the lines "a" and "b" comes back as "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }

    private void logFailure(Pair<String, Object> extra) {
    }
}
