/*
 * Downloads a zip of promo images into the app cache and later shows them in a dimmed dialog
 * anchored to the bottom of the screen. cacheAssets starts a background task that stores the
 * download under a name derived from the SHA-1 of the URL, and sets the cache field once the file
 * is complete. show does nothing until that field is set; then it decodes the promo.png,
 * button.png and buttonPress.png entries and builds the dialog. The cache field is written on the
 * task's worker thread and read by isCached and show.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvifen.core.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class BrandBoostPrestitial {
    private static final String TAG = BrandBoostPrestitial.class.getCanonicalName();

    private String contentUrl;
    private PrestitialOnClickListener onClickListener;
    private PrestitialOnShowListener onShowListener;

    /**
     * Stays null until the download finishes or an earlier file for the same URL is found; it is
     * the only gate for isCached and show.
     */
    private File cache = null;
    private File cacheDir;

    public BrandBoostPrestitial(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void show(Context context) {
        // Calling show before caching has finished returns silently without showing anything.
        if (this.cache == null) {
            return;
        }
        Drawable promo = null;
        Drawable button = null;
        Drawable buttonPress = null;

        FileInputStream fileIn = null;
        ZipInputStream zin = null;
        // An IOException while reading the zip is swallowed, and any image decoded before it is
        // kept, so the dialog can still open with some drawables null.
        try {
            fileIn = new FileInputStream(this.cache);
            zin = new ZipInputStream(fileIn);
            ZipEntry zipEntry;
            // Entries with other names are skipped; if one of the three images is absent, its
            // drawable stays null and is passed on as null.
            while ((zipEntry = zin.getNextEntry()) != null) {
                if (zipEntry.getName().equals("promo.png")) {
                    // The zip stream is positioned at the data of the current entry, so the
                    // decoder reads exactly this image.
                    promo = Drawable.createFromStream(zin, "");
                } else if (zipEntry.getName().equals("button.png")) {
                    button = Drawable.createFromStream(zin, "");
                } else if (zipEntry.getName().equals("buttonPress.png")) {
                    buttonPress = Drawable.createFromStream(zin, "");
                }
                // closeEntry moves past the rest of the entry so the next getNextEntry starts at a
                // header.
                zin.closeEntry();
            }
            zin.close();
        } catch (IOException e) {
        } finally {
            // Closing the zip stream also closes the file stream under it, so only the outermost
            // stream that was opened needs closing.
            IOUtils.closeQuietly(zin != null ? zin : fileIn);
        }

        setupDialog(context, promo, button, buttonPress);
    }

    public boolean isCached() {
        return this.cache != null;
    }

    public void cacheAssets() {
        // The cache directory comes from the shared client's interstitial activity; if that is
        // null, getCacheDir below throws NullPointerException.
        Activity activity = CyderoClient.getInterstitialAdActivity();
        // Once a file is known, later calls start no new download.
        if (this.cache != null) {
            return;
        }
        this.cacheDir = activity.getCacheDir();
        new RetrievePromoTask().execute(contentUrl);
    }

    private void setupDialog(Context context, Drawable promo, Drawable button, Drawable buttonPress) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // OR keeps the flags the theme already set and adds dimming behind the dialog; 0.7 gives a
        // mostly dark backdrop.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ads_prestitial_dialog);

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close);
        ImageButton followButton = (ImageButton) dialog.findViewById(R.id.follow);
        ImageView background = (ImageView) dialog.findViewById(R.id.background);

        // The show listener fires while the dialog is being built, before dialog.show is called.
        if (this.onShowListener != null) {
            this.onShowListener.onShow(this);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs before the dialog is dismissed, so it still sees the
                // prestitial while it is on screen.
                if (onClickListener != null) {
                    onClickListener.onClick(BrandBoostPrestitial.this);
                }
                dialog.dismiss();
            }
        });

        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the pressed image must be added first or it would never appear.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, buttonPress);
        sld.addState(new int[]{}, button);
        followButton.setImageDrawable(sld);

        background.setImageDrawable(promo);

        dialog.show();
    }

    public static interface PrestitialOnClickListener {
        void onClick(BrandBoostPrestitial prestitial);
    }

    public void setOnClickListener(PrestitialOnClickListener listener) {
        this.onClickListener = listener;
    }

    public static interface PrestitialOnShowListener {
        void onShow(BrandBoostPrestitial prestitial);
    }

    public void setOnShowListener(PrestitialOnShowListener listener) {
        this.onShowListener = listener;
    }

    /**
     * Returns the 40-character lowercase hex SHA-1 of the UTF-8 bytes, or an empty string if the
     * algorithm or encoding is unavailable.
     */
    private String sha1(String strDP) {
        String strReturn = "";
        try {
            MessageDigest sha1MD = MessageDigest.getInstance("SHA-1");
            sha1MD.reset();
            byte strDPBytes[] = strDP.getBytes("UTF-8");
            sha1MD.update(strDPBytes);
            byte hash[] = sha1MD.digest();
            strReturn = byteArrayToHexString(hash);
        }
        catch (NoSuchAlgorithmException e) { }
        catch (UnsupportedEncodingException f) { }

        return strReturn;
    }

    private String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 10
            // gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then "ff".
            sb.append(Integer.toString((aB & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    private class RetrievePromoTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                // The name depends only on the URL, so the same URL maps to the same file across
                // runs and an existing file is reused without downloading.
                String sFilename = "wb_" + sha1(sUrl[0]) + ".prm";
                File cacheFile = new File(cacheDir, sFilename);
                if (cacheFile.exists()) {
                    cache = cacheFile;
                    return null;
                }

                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new BufferedInputStream(url.openStream());
                    output = new FileOutputStream(cacheFile);

                    // Copies the response into the cache file in 1024-byte chunks until read
                    // returns -1.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    // Nulling output marks a complete copy; cache is set only after the file is
                    // closed.
                    output = null;
                    cache = cacheFile;
                } finally {
                    // A non-null output means the copy stopped part way, so the partial file is
                    // deleted; otherwise the exists check would later reuse it.
                    if (output != null) {
                        IOUtils.closeQuietly(output);
                        cacheFile.delete();
                    }
                    IOUtils.closeQuietly(input);
                }
            } catch (IOException e) {
                // Failures are only logged; cache stays null, so isCached stays false and show
                // stays a no-op.
                AdLogger.e(TAG, "Exception caching assets", e);
            }
            return null;
        }
    }
}
