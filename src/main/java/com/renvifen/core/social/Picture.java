package com.renvifen.core.social;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvifen.core.Application;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a caption and an image taken either from a drawable resource or from a Bitmap, plus an
 * optional file name for external storage.
 */
public class Picture {
    private Bitmap bitmap;
    private int resourceId;
    private String caption;
    /**
     * Starts non-null, so constructors that take no file name still leave the getter returning a
     * non-null string.
     */
    private String fileNameExternalStorage = "";


    /**
     * Constructs a new Picture object using a resource ID picture and a string resource ID caption
     * @param captionResourceId String Resource ID of the caption for main body
     * @param resourceId Resouce ID of Drawable for main body
     * @param captionFileName String Resource ID for the file name in the external storage
     */
    public Picture(int captionResourceId, int resourceId, int captionFileName){
        caption =  Application.getContext().getString(captionResourceId);
        this.resourceId = resourceId;
        fileNameExternalStorage = Application.getContext().getString(captionFileName);
    }

    /**
     * Constructs a new Picture object using a resource ID picture and a string caption
     * @param caption String caption for main body
     * @param resourceId Resouce ID of Drawable for main body
     * @param captionFileName file name in the external storage
     */
    public Picture(String caption, int resourceId, String captionFileName){
        this.caption =  caption;
        this.resourceId = resourceId;
        this.fileNameExternalStorage = captionFileName;
    }
    /**
     * Constructs a new Picture object using a bitmap
     * @param caption String caption for main body
     * @param bitmap bitmap object (local memory)
     */
    public Picture(String caption, Bitmap bitmap){
        this.caption = caption;
        this.bitmap = bitmap;
    }

    /**
     * Constructs a new Picture object using a bitmap
     * @param caption String caption for main body
     * @param bitmap bitmap object (local memory)
     * @param captionFileName file name in the external storage
     */
    public Picture(String caption, Bitmap bitmap, String captionFileName){
        this.fileNameExternalStorage = captionFileName;
        this.caption = caption;
        this.bitmap = bitmap;
    }

    /**
     * Constructs a new Picture object using a file image
     * @param caption String caption for main body
     * @param imageFile File with an image
     */
    public Picture(String caption, File imageFile){
        this.caption = caption;
        loadBitmapFromFile(imageFile);

    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The bitmap is decoded from resourceId on first use when none was given. When no resource was
     * set, resourceId is 0.
     */
    @Nullable
    public Bitmap getBitmap() {
        if(bitmap == null){
            // decodeResource returns null when the resource can't be decoded, which is why this
            // getter is @Nullable. A null result is not kept, so the next call tries to decode
            // again.
            bitmap = BitmapFactory.decodeResource(Application.getContext().getResources(), resourceId);
        }
        return bitmap;
    }

    private void loadBitmapFromFile(File file) {
    }

    public String getFileNameExternalStorage() {
        return fileNameExternalStorage;
    }
}
