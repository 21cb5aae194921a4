/*
 * Guesses a MIME type from a file name's extension, ignoring case, recognising only JPEG and PNG
 * and returning null otherwise.
 */
package com.renvifen.core.util;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class MimeTypeUtils {

    private final static String TAG = MimeTypeUtils.class.getCanonicalName();

    //TODO - support more file types as needed
    @Nullable
    public static String getMimeTypeForFile(File file) {
        @Nullable String fileName = file.getName();

        if (fileName == null || fileName.length() < 2) {
            return null;
        }

        // With no period this is -1 and the whole name becomes the extension, so a file named
        // "png" maps to image/png; "Photo.JPG" yields "jpg" and image/jpeg.
        int indexOfPeriod = fileName.lastIndexOf(".");
        if (indexOfPeriod == fileName.length() - 1) {
            return null;
        }

        String fileExtension = fileName.substring(indexOfPeriod + 1).toLowerCase();

        if ("jpeg".equals(fileExtension) || "jpg".equals(fileExtension)) {
            return "image/jpeg";
        } else if ("png".equals(fileExtension)) {
            return "image/png";
        }

        return null;
    }
}
