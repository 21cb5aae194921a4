// Stand-in for the Adtivity SDK's FileUtils: device strings and copying ad assets into the app's files.
package com.miveto.adtivity.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static String userAgent;
    private static String androidId;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setAndroidId(String id) {
        androidId = id;
    }

    /** Copies a class-path resource into the files dir; its file:// url, or null if it is absent. */
    public static String copyTextFromJarIntoAssetDir(Context context, String resourcePath, String assetName) {
        try (InputStream in = FileUtils.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return write(context, resourcePath, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text into the files dir; its file:// url, or null on failure. */
    public static String copyStringIntoAssetDir(Context context, String name, String content) {
        try {
            return write(context, name, content.getBytes("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    private static String write(Context context, String name, byte[] data) throws IOException {
        File file = context.getFileStreamPath(name.startsWith("/") ? name.substring(1) : name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return "file://" + file.getAbsolutePath();
    }
}
