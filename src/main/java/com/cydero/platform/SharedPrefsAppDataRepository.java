/*
 * Adapts a private SharedPreferences file, named by the tag passed to the constructor, to the
 * DataRepository interface. The typed getters return null both for a missing key and for a key
 * stored under another type. Every setter removes the key when given null. Writes go through
 * apply(), so later reads see them at once while the disk write happens asynchronously.
 */
package com.cydero.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydero.analytics.DataRepository;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SharedPrefsAppDataRepository implements DataRepository {
    private SharedPreferences sharedPreferences;

    public SharedPrefsAppDataRepository(Context context, String tag) {
        this.sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public String get(@NotNull String key) {
        try {
            // A value stored under another type throws ClassCastException, which is mapped to null
            // here.
            return sharedPreferences.getString(key, null);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Override
    public Integer getInt(@NotNull String key) {
        try {
            // contains() is checked first so that an absent key gives null rather than the 0
            // default.
            if (sharedPreferences.contains(key)) {
                return sharedPreferences.getInt(key, 0);
            }
            return null;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Nullable
    @Override
    public Long getLong(@NotNull String key) {
        try {
            if (sharedPreferences.contains(key)) {
                return sharedPreferences.getLong(key, 0);
            }
            return null;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Nullable
    @Override
    public Double getDouble(@NotNull String key) {
        try {
            if (sharedPreferences.contains(key)) {
                // Doubles are stored as float, so precision drops: set(key, 0.1) reads back as
                // 0.10000000149011612.
                return (double) sharedPreferences.getFloat(key, 0);
            }
            return null;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Nullable
    @Override
    public Boolean getBoolean(@NotNull String key) {
        try {
            if (sharedPreferences.contains(key))
                return sharedPreferences.getBoolean(key, false);
            return null;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Override
    public boolean has(@NotNull String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public void set(@NotNull String key, @Nullable Integer value) {
        // A null value removes the key, so has() then reports false and every getter returns null.
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putInt(key, value).apply();
        }
    }

    @Override
    public void set(@NotNull String key, @Nullable String value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    @Override
    public void set(@NotNull String key, @Nullable Long value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putLong(key, value).apply();
        }
    }

    @Override
    public void set(@NotNull String key, @Nullable Double value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            // Narrowing to float stores values above about 3.4e38, such as 1e39, as Infinity.
            sharedPreferences.edit().putFloat(key, value.floatValue()).apply();
        }
    }

    @Override
    public void set(@NotNull String key, @Nullable Boolean value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    @Override
    public Map<String, ?> contents() {
        // Returns every stored entry with its stored type, so values written through the Double
        // setter appear as Float.
        return sharedPreferences.getAll();
    }

}
