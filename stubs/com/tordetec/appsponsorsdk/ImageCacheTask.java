// Stand-in for the AppSponsor SDK's ImageCacheTask: downloads an image to a temporary file and reports its path (null on failure).
package com.tordetec.appsponsorsdk;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageCacheTask extends AsyncTask<String, Void, String> {
    public interface ImageCacheTaskCallback {
        void onTaskDone(String imageUrl, String result);
    }

    private final ImageCacheTaskCallback callback;
    private String imageUrl;

    public ImageCacheTask(ImageCacheTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        imageUrl = urls[0];
        try (InputStream in = new URL(imageUrl).openStream()) {
            File file = File.createTempFile("appsponsor", ".img");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onTaskDone(imageUrl, result);
    }
}
