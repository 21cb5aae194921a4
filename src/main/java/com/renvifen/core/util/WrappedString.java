/*
 * Wraps a single string key so that it can be ordered, hashed, serialized with Java serialization
 * and passed through an Android Parcel. Equality, hash code, ordering and the text form all come
 * from the key alone. The parcel holds only the key, and the creator reads it back to rebuild an
 * equal object.
 */
package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WrappedString implements Comparable<WrappedString>, Serializable, Parcelable{
    private static final String TAG = WrappedString.class.getCanonicalName();
    
    @NotNull
    private String key;
    
    public static Creator<WrappedString> CREATOR = new Creator<WrappedString>() {
        @Nullable
        @Override
        public WrappedString createFromParcel(Parcel source) {
            // Reads the one string that writeToParcel writes, so both sides must change together
            // if more fields are parcelled.
            return new WrappedString(source.readString());
        }

        @Override
        public WrappedString[] newArray(int size) {
            return new WrappedString[size];
        }
    };

    public WrappedString(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    public void setKey(@NotNull String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WrappedString that = (WrappedString) o;

        if (!key.equals(that.key)) return false;

        return true;
    }

    @Override
    public int compareTo(WrappedString another) {
        // Orders by String.compareTo on the keys, which is lexicographic by char value and agrees
        // with equals.
        return this.getKey().compareTo(another.getKey());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }
}
