/*
 * Typed string keys for commodity categories: shared constants for the common categories, a
 * Parcelable creator that rebuilds a key from one string read from a parcel, and a helper that
 * wraps an array of raw names. The wrapped string itself is held by WrappedString.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.util.WrappedString;

import org.jetbrains.annotations.Nullable;

public class CommodityCategoryKey extends WrappedString {

    private static final String TAG = CommodityCategoryKey.class.getCanonicalName();

    public static final CommodityCategoryKey BonusRolls = new CommodityCategoryKey("BonusRolls");
    public static final CommodityCategoryKey Coins = new CommodityCategoryKey("Coins");
    public static final CommodityCategoryKey Advertisements = new CommodityCategoryKey("Advertisements");
    public static final CommodityCategoryKey TournamentEntries = new CommodityCategoryKey("Subscriptions");
    public static final CommodityCategoryKey Themes = new CommodityCategoryKey("Themes");
    public static final CommodityCategoryKey Energy = new CommodityCategoryKey("Energy");
    public static final CommodityCategoryKey Maps = new CommodityCategoryKey("Maps");
    public static final CommodityCategoryKey PowerUps = new CommodityCategoryKey("PowerUps");
    public static final CommodityCategoryKey Scratchers = new CommodityCategoryKey("Scratchers");
    public static final CommodityCategoryKey IAPCurrency = new CommodityCategoryKey("IAPCurrency");
    public static final CommodityCategoryKey Courses = new CommodityCategoryKey("Course");

    /**
     * Reads a single string from the parcel and wraps it in a new key, so the result is never one
     * of the shared constants above. A null string read from the parcel is passed to the
     * constructor as is.
     */
    public static Parcelable.Creator<CommodityCategoryKey> CREATOR = new Parcelable.Creator<CommodityCategoryKey>() {
        @Override
        @Nullable
        public CommodityCategoryKey createFromParcel(Parcel parcel) {
            return new CommodityCategoryKey(parcel.readString());
        }

        @Override
        public CommodityCategoryKey[] newArray(int i) {
            return new CommodityCategoryKey[i];
        }
    };

    public CommodityCategoryKey(String key) {
        super(key);
    }

    /**
     * Wraps each name in a new key at the same index, so the result keeps the input's length and
     * order; an empty array gives an empty array. New instances are always made, even when a name
     * matches a constant.
     */
    public static CommodityCategoryKey[] fromStringArray(String[] keyNames) {
        CommodityCategoryKey[] result = new CommodityCategoryKey[keyNames.length];
        int i = 0;
        for (String keyName : keyNames) {
            result[i] = new CommodityCategoryKey(keyName);
            i++;
        }
        return result;
    }
}
