/*
 * Describes one share target that can be stored and ranked, identified by its package name. equals
 * and hashCode use only the package name, so a list or store holds one entry per package. The
 * natural order puts higher ranks first. The icon is either a bundled resource, scaled when both
 * icon sizes are non-zero, or the installed app's icon.
 */
package com.renvifen.core.modules.virality.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Application;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ShareApplication implements Serializable, Comparable<ShareApplication> {
    private int rank;
    private String packageName;
    private String label;
    private int resourceId;
    private boolean hasCustomHandler;
    private int iconWidth;
    private int iconHeight;

    /**
     * resourceId 0 makes getIcon fall back to the installed app's icon. Icon sizes stay 0.
     */
    public ShareApplication(Context context, ResolveInfo resolveInfo) {
        packageName = resolveInfo.activityInfo.packageName;
        label = resolveInfo.loadLabel(context.getPackageManager()).toString();
        resourceId = 0;
        rank = 0;
    }

    public ShareApplication(String packageName, String label, int resourceId, int iconWidth, int iconHeight) {
        this.packageName = packageName;
        this.label = label;
        this.resourceId = resourceId;
        this.rank = 0;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    /**
     * Ranks accumulate with no cap, and a negative value lowers the rank.
     */
    public void increaseRank(int rankIncrease) {
        rank += rankIncrease;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public Drawable getIcon() {
        if (resourceId != 0) {
            // Scaling assumes the resource decodes to a BitmapDrawable.
            if (iconWidth != 0 && iconHeight != 0) {
                BitmapDrawable d = (BitmapDrawable) Application.getContext().getResources().getDrawable(resourceId);
                Bitmap bitmap = d.getBitmap();
                return new BitmapDrawable(Application.getContext().getResources(), Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true));
            } else {
                return Application.getContext().getResources().getDrawable(resourceId);
            }

        }
        try {
            return Application.getContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package is not installed, for example when a stored entry's
            // app has been removed.
            return null;
        }
    }


    @Override
    public boolean equals(Object other) {
        // @formatter:off

        return other != null
            && other instanceof ShareApplication
            && getPackageName().equals(((ShareApplication) other).getPackageName());

        // @formatter:on
    }

    @Override
    public int compareTo(ShareApplication another) {
        // Sorts in descending order: comparing rank 5 against rank 2 gives 2 - 5 = -3, so rank 5
        // comes first.
        return another.getRank() - getRank();
    }

    @Override
    public int hashCode() {
        // Hashes only the package name, matching equals.
        int result = packageName != null ? packageName.hashCode() : 0;
        return result;
    }
}
