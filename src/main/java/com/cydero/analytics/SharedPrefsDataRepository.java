/*
 * Stores SDK key/value data in a named, app-private SharedPreferences file behind the
 * DataRepository interface. Each typed getter first checks that the key exists and then reads it
 * with the matching SharedPreferences call. It returns null when the key is absent or holds a
 * value of another type, which SharedPreferences signals by throwing ClassCastException. Each
 * setter writes through a fresh editor with apply(), and passing null removes the key.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SharedPrefsDataRepository implements DataRepository {
    /**
     * One SharedPreferences instance is shared by all getters and setters; apply() updates it in
     * memory at once and writes to disk in the background.
     */
    final protected SharedPreferences prefs;

    SharedPrefsDataRepository(@NotNull Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String get(@NotNull String property) {
        try {
            // getString returns the null default for a missing key, so no contains() check is
            // needed here, unlike the other getters.
            return this.prefs.getString(property, null);
        } catch(ClassCastException exception) {
            return null;
        }
    }

    @Override
    @Nullable
    public Long getLong(@NotNull String property) {
        if(this.prefs.contains(property)) {
            try {
                long value = this.prefs.getLong(property, Long.MIN_VALUE);
                // Long.MIN_VALUE is the sentinel, so a stored value equal to it is returned as
                // null, the same as a missing key.
                return value == Long.MIN_VALUE ? null : value;
            } catch (ClassCastException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Double getDouble(@NotNull String property) {
        if(this.prefs.contains(property)) {
            try {
                // Doubles are kept as floats, so values lose precision: storing 0.1 reads back as
                // 0.10000000149011612, and a stored Float.MIN_VALUE reads back as null.
                float value = this.prefs.getFloat(property, Float.MIN_VALUE);
                return value == Float.MIN_VALUE ? null : Double.valueOf(value);
            } catch (ClassCastException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Boolean getBoolean(@NotNull String property) {
        if(this.prefs.contains(property)) {
            try {
                // The false default is never used here because contains() was already checked;
                // only a type mismatch yields null.
                return this.prefs.getBoolean(property, false);
            } catch (ClassCastException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public Integer getInt(@NotNull String property) {
        if(this.prefs.contains(property)) {
            try {
                return this.prefs.getInt(property, 0);
            } catch (ClassCastException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean has(@NotNull String property) {
        return this.prefs.contains(property);
    }

    @Override
    public void set(@NotNull String property, @Nullable Integer value) {
        if(value == null) {
            // A null value removes the key, so has() returns false afterwards; this rule holds for
            // every set overload.
            this.prefs.edit().remove(property).apply();
        } else {
            this.prefs.edit().putInt(property, value).apply();
        }
    }

    @Override
    public void set(@NotNull String property, String value) {
        if(value == null) {
            this.prefs.edit().remove(property).apply();
        } else {
            this.prefs.edit().putString(property, value).apply();
        }
    }

    @Override
    public void set(@NotNull String property, @Nullable Long value) {
        if(value == null) {
            this.prefs.edit().remove(property).apply();
        } else {
            this.prefs.edit().putLong(property, value).apply();
        }
    }

    @Override
    public void set(@NotNull String property, @Nullable Double value) {
        if(value == null) {
            this.prefs.edit().remove(property).apply();
        } else {
            // The value is narrowed to float, matching how getDouble reads it back.
            this.prefs.edit().putFloat(property, value.floatValue()).apply();
        }
    }

    @Override
    public void set(@NotNull String property, @Nullable Boolean value) {
        if(value == null) {
            this.prefs.edit().remove(property).apply();
        } else {
            this.prefs.edit().putBoolean(property, value).apply();
        }
    }

    @Override
    public Map<String, ?> contents() {
        // Returns a copy, so callers can change the map without touching the stored preferences.
        return new HashMap<>(this.prefs.getAll());
    }
}
