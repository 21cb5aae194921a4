/*
 * Runs a promo built from a zipped web bundle. Run unzips the content into a webpromo folder under
 * the app's files directory, writes playerData.js and playerAvatar.png beside it, and opens
 * index.html from there in a JavaScript-enabled WebViewDialog. Extraction sets unzipDirectory,
 * which the two file writers then use, so they must run after unzipFile. The step completes when
 * the dialog closes, or when the page navigates to a promo: URL, whose host is handed to
 * stepComplete.
 */
package com.renvifen.core.modules.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.promo.datasource.PromoPlayerDto;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WebViewDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;

public class PromoStepWeb extends PromoStep {

    /**
     * Chunk size in bytes for both copy loops.
     */
    private final static int BUFFER_SIZE=1024;

    // The directory that the contentUrl is unzipped into for later use.
    private File unzipDirectory;

    /**
     * Loading, clearing and verifying are all delegated to the base class's contentUrl helpers;
     * run reads the result through getContentUrlZipFile.
     */
    @Override
    public void load() throws ExceptionPromo {
        loadContentUrl();
    }

    @Override
    public void clear() throws ExceptionPromo {
        clearContentUrl();
    }

    @Override
    public void verify() throws ExceptionPromo {
        verifyContentUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {

        // Every run extracts into the same folder, so files left by an earlier promo with the same
        // names are overwritten.
        ZipFile contentUrlZipFile = getContentUrlZipFile();
        // Any I/O or JSON failure below skips the dialog and fails the step with ExceptionPromo.
        try {
            unzipFile(contentUrlZipFile);
            createPlayerDataFile();
            createAvatarFile();

            // The page is opened through a file URL into the extracted folder, so playerData.js
            // and playerAvatar.png sit next to index.html.
            String indexUrl = "file:///" + new File(unzipDirectory, "index.html").getAbsolutePath();
            WebViewDialog webViewDialog = WebViewDialog.newInstance(indexUrl);
            webViewDialog.setListener(new WebViewDialog.WebViewDialogListener() {

                @Override
                public void onClose(WebViewDialog dlg) {
                    // Completes the step with no response key when the dialog closes.
                    stepCompleteHandler.stepComplete(activity);
                }

                @Override
                public boolean onNavigateUrl(WebViewDialog dlg, String url) {
                    Uri uri = Uri.parse(url);
                    if ("promo".equals(uri.getScheme())) {
                        stepCompleteHandler.stepComplete(activity, uri.getHost());
                        dlg.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            webViewDialog.setJavaScriptEnabled(true);
            // The activity must be a BaseActivity, since its support fragment manager hosts the
            // dialog.
            webViewDialog.show(((BaseActivity) activity).getSupportFragmentManager(), "webpromo");

        } catch (IOException ex) {
            // The promo files could not be prepared, so nothing is shown
            throw new ExceptionPromo(ex.getLocalizedMessage());
        } catch (JSONException ex) {
            // The promo files could not be prepared, so nothing is shown
            throw new ExceptionPromo(ex.getLocalizedMessage());
        }
    }

    private void unzipFile(ZipFile contentZipFile) throws IOException {

        // The folder name is fixed, and mkdir creates only this single level inside the files
        // directory.
        File unzipDirectory = new File(Application.getContext().getFilesDir(), "webpromo");
        if (!unzipDirectory.exists()) {
            unzipDirectory.mkdir();
        }
        // Stored before extraction so createPlayerDataFile and createAvatarFile write into the
        // same folder.
        this.unzipDirectory = unzipDirectory;

        Enumeration<? extends ZipEntry> entries = contentZipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Entry names resolve relative to the folder, so css/a.css becomes webpromo/css/a.css,
            // while ../x.html lands outside and is skipped below.
            File entryDestination = new File(unzipDirectory, entry.getName());

            // Skip entries that would be written outside the unzip directory
            if (!entryDestination.getCanonicalPath().startsWith(unzipDirectory.getCanonicalPath() + File.separator)) {
                continue;
            }

            if(!entry.isDirectory()) {
                extractFile(contentZipFile, entry, entryDestination);
            } else {
                // Directory entries are created with a single mkdir, so a nested path relies on
                // its parent entry having been created first.
                entryDestination.mkdir();
            }
        }
    }

    private void extractFile(ZipFile zipFile, ZipEntry entry, File destination) throws IOException {
        // createNewFile does nothing if the file already exists; the output stream then truncates
        // and overwrites it.
        destination.createNewFile();
        InputStream input = zipFile.getInputStream(entry);
        OutputStream output = new FileOutputStream(destination);
        copy(input, output);
    }

    private void copy(File source, File destination) throws IOException {
        InputStream input = new FileInputStream(source);
        OutputStream output = new FileOutputStream(destination);
        copy(input, output);
    }

    private void copy(InputStream input, OutputStream output) throws IOException {
        // Both streams are wrapped in buffers. read returns -1 at end of input, and closing the
        // buffered output flushes its last chunk.
        input = new BufferedInputStream(input);
        output = new BufferedOutputStream(output);
        int bytesRead = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.close();
        input.close();
    }

    private void createPlayerDataFile() throws IOException, JSONException {

        // Starts from the current user's DTO serialized to a JSON object, then adds each default
        // parameter from Preferences as a string property, replacing any DTO field with the same
        // name.
        PromoPlayerDto dto = PromoPlayerDto.createPromoPlayerDtoForCurrentUser();
        JsonObject jsonObject = (JsonObject) JsonParser.getSerializingInstance().toJsonTree(dto);
        for (Map.Entry<String, String> entry: Preferences.getInstance().toDefaultParameterMap().entrySet()){
            jsonObject.addProperty(entry.getKey(), entry.getValue());
        }

        File playerDataFile = new File(unzipDirectory, "playerData.js");
        FileWriter playerDataWriter = new FileWriter(playerDataFile);
        // The file holds a script statement assigning the JSON to a top-level playerData variable,
        // such as var playerData = {...}.
        playerDataWriter.write("var playerData = ");
        playerDataWriter.write(JsonParser.getSerializingInstance().toJson(jsonObject));
        playerDataWriter.flush();
        playerDataWriter.close();
    }

    private void createAvatarFile() throws IOException {
        // The avatar is read from the local path Avatars derives from the user id and large image
        // URL. A missing file raises an IOException, which run turns into ExceptionPromo.
        String playerAvatarPath = Avatars.getPathForUserIdAndUrl(Preferences.getInstance().getUserId(), Preferences.getInstance().getLargeUrl());
        File playerAvatarFile = new File(playerAvatarPath);
        File newPlayerAvatarFile = new File(unzipDirectory, "playerAvatar.png");
        InputStream in = new FileInputStream(playerAvatarFile);
        OutputStream out = new FileOutputStream(newPlayerAvatarFile);
        // Transfer bytes from in to out
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
