/*
 * Loads user avatars into image views with Picasso and keeps a second, file-based cache of
 * downloaded images in the app cache directory, each file named by the MD5 of its URL. setAvatar
 * either loads that local file or downloads the URL and writes the bitmap to the file as it passes
 * through. fetch does the same without a view, and getPathForUserIdAndUrl returns a cached file
 * path or a per-user default avatar copied out of raw resources. A user id picks one of the fixed
 * default avatars by taking it modulo the table size, so each user's default stays the same.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cydero.utils.io.FileUtils;
import com.cydero.utils.io.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class Avatars {
    // Picasso keeps targets only weakly, so pending fetch targets are held here until they finish.
    private static final Set<Target> FETCH_TARGETS = Collections.synchronizedSet(new HashSet<Target>());

    /**
     * Both tables list eleven entries with matching names, one as drawables and one as raw
     * resources, and they are indexed the same way, so a user id maps to the same position in
     * each.
     */
    public static final int[] DEFAULT_AVATARS = {
            R.drawable.unknown_user_0,
            R.drawable.unknown_user_1,
            R.drawable.unknown_user_2,
            R.drawable.unknown_user_3,
            R.drawable.unknown_user_4,
            R.drawable.unknown_user_5,
            R.drawable.unknown_user_6,
            R.drawable.unknown_user_7,
            R.drawable.unknown_user_8,
            R.drawable.unknown_user_9,
            R.drawable.unknown_user_10,
    };

    public static final int[] DEFAULT_AVATARS_RAW = {
            R.raw.unknown_user_0,
            R.raw.unknown_user_1,
            R.raw.unknown_user_2,
            R.raw.unknown_user_3,
            R.raw.unknown_user_4,
            R.raw.unknown_user_5,
            R.raw.unknown_user_6,
            R.raw.unknown_user_7,
            R.raw.unknown_user_8,
            R.raw.unknown_user_9,
            R.raw.unknown_user_10,
    };

    /**
     * The id is cast to int before the modulo, so ids outside int range are truncated first. A
     * negative remainder is shifted up: 25 gives index 3, and -4 gives -4 + 11 = 7.
     */
    public static int getDefaultAvatarForUserId(long userId) {
        int index = (int)userId % DEFAULT_AVATARS.length;

        if (index < 0) {
            index += DEFAULT_AVATARS.length;
        }

        return DEFAULT_AVATARS[index];
    }

    /**
     * Copies the chosen raw resource into the files directory the first time, under a name built
     * from its resource id. Later calls return the existing path, so the copy happens once per
     * resource.
     */
    public static String getDefaultRawAvatarUriForUserId(long userId) {
        int rawResource = getDefaultRawAvatarForUserId(userId);
        String outputFileName = "raw_unknown_user_resource_" + rawResource;

        Context context = Application.getContext();

        String defaultAvatar = FileUtils.getFilesDirUrl(context, outputFileName);

        File defaultAvatarFile = new File(defaultAvatar);

        if (defaultAvatarFile.exists()) {
            return defaultAvatar;
        } else {
            return FileUtils.copyRawResourceToFilesDir(context, rawResource, outputFileName);
        }
    }

    public static int getDefaultRawAvatarForUserId(long userId) {
        int index = (int)userId % DEFAULT_AVATARS_RAW.length;

        if (index < 0) {
            index += DEFAULT_AVATARS_RAW.length;
        }

        return DEFAULT_AVATARS_RAW[index];
    }

    /**
     * A cached URL returns its file path at once. An uncached one starts a fetch and, like a null
     * URL, returns the user's default avatar path for now, so a later call can get the real image.
     */
    public static String getPathForUserIdAndUrl(long userId, String url) {
        if (null != url) {
            boolean cached = isInDiskCache(url);
            if (cached) {
                return getFile(url).getAbsolutePath();
            }

            Avatars.fetch(url);
        }

        return getDefaultRawAvatarUriForUserId(userId);
    }

    public static void setAvatar(ImageView imageView, SuggestedGame suggestedGame) {
        new AvatarSetter(imageView)
                .fromSuggestedGame(suggestedGame)
                .set();
    }

    public static void setAvatar(ImageView imageView, SuggestedUser suggestedUser) {
        new AvatarSetter(imageView)
                .fromSuggestedUser(suggestedUser)
                .set();
    }

    public static void setAvatar(ImageView imageView, @Nullable String url) {
        new AvatarSetter(imageView)
                .fromUrl(url)
                .set();
    }

    public static void setAvatar(ImageView imageView, @Nullable String url, long userId) {
        new AvatarSetter(imageView)
                .fromUrl(url)
                .withUser(userId)
                .set();
    }

    public static void setAvatar(ImageView imageView, @Nullable String url, int placeholderResource) {
        new AvatarSetter(imageView)
                .fromUrl(url)
                .placeholder(placeholderResource)
                .set();
    }

    /**
     * A null or empty URL shows only the placeholder and leaves the error drawable unused.
     * Otherwise the MD5 of the URL names the cache file: when that file exists Picasso loads it
     * from disk, and when it does not Picasso downloads the URL.
     */
    public static void setAvatar(final ImageView imageView, final String url, int placeholderResource, int failoverResource) {
        if (null == url || url.isEmpty()) {
            imageView.setImageResource(placeholderResource);

            return;
        }

        final String hash = StringUtils.md5(url);

        if (isInDiskCache(url, hash)) {
            Uri uri = getLocalUri(url, hash);
            Picasso.with(imageView.getContext())
                    .load(uri)
                    .placeholder(placeholderResource)
                    .error(failoverResource)
                    .into(imageView);
        } else {
            // Writes each decoded bitmap to the cache file as a side effect and returns the same
            // bitmap, so the view shows it unchanged and the next call for this URL takes the disk
            // branch.
            Transformation transformation = new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    writeBitmapToDiskCache(url, hash, source);

                    return source;
                }

                // Picasso uses this key as part of its cache key for the transformed image.
                @Override
                public String key() {
                    return "Save to Disk Cache";
                }
            };

            Picasso.with(imageView.getContext())
                    .load(url)
                    .placeholder(placeholderResource)
                    .error(failoverResource)
                    .transform(transformation)
                    .into(imageView);
        }
    }

    /**
     * Saves the bitmap as PNG, which ignores the quality argument. Open, write and close failures
     * are only logged, so a failed write does not throw to the caller.
     */
    private static void writeBitmapToDiskCache(String url, String hash, Bitmap bitmap) {
        File file = getFile(url, hash);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            Timber.e(e, "File not found when writing to disk cache");
        } catch (IOException e) {
            Timber.e(e, "IO exception when writing to disk cache");
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "IO exception when writing to disk cache");
                }
            }
        }
    }

    public static boolean isInDiskCache(String url) {
        return isInDiskCache(url, StringUtils.md5(url));
    }

    /**
     * A null URL counts as not cached; otherwise the only check is whether the hash-named file
     * exists.
     */
    private static boolean isInDiskCache(String url, String hash) {
        if (null == url) {
            return false;
        }

        File file = getFile(url, hash);

        return null != file && file.exists();

    }

    /**
     * The file is named by the hash alone inside the app cache directory and may not exist yet.
     */
    @Nullable
    private static File getFile(String url, String hash) {
        Context context = Application.getContext();

        File folder = context.getCacheDir();

        return new File(folder, hash);
    }

    /**
     * Returns null for a null URL; otherwise returns the hash-named cache file, which may not
     * exist yet.
     */
    @Nullable
    public static File getFile(String url) {
        if (null == url) {
            return null;
        }

        return getFile(url, StringUtils.md5(url));
    }

    private static Uri getLocalUri(String url, String hash) {
        return Uri.fromFile(getFile(url, hash));
    }

    public static void setAvatar(ImageView intoView, GenericGameSummary summary, long thisUserId) {
        new AvatarSetter(intoView)
                .fromGenericGameSummary(summary)
                .set();
    }

    /**
     * Reads the ORIENTATION column of the first row the content resolver returns for this URI. It
     * returns 0 when the query gives no cursor, no rows or a null value.
     */
    public static int getOrientationForUri(Uri uri) {
        int orientation = 0;

        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};

        Cursor cursor = Application.getContext().getContentResolver().query(uri, orientationColumn, null, null, null);

        if (null != cursor) {
            int columnIndex = cursor.getColumnIndex(orientationColumn[0]);

            if (cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                orientation = cursor.getInt(columnIndex);
            }

            cursor.close();
        }

        return orientation;
    }

    /**
     * The target is added to FETCH_TARGETS before loading and removed in both the success and the
     * failure callback. On success the bitmap is written under the URL's MD5, the same file that
     * setAvatar and isInDiskCache look for.
     */
    public static void fetch(final String url) {
        final String hash = StringUtils.md5(url);

        final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        FETCH_TARGETS.remove(this);
                        writeBitmapToDiskCache(url, hash, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        FETCH_TARGETS.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {}
                };
        FETCH_TARGETS.add(target);

        Picasso.with(Application.getContext())
                .load(url)
                .into(target);
    }
}
