/*
 * Keeps a sequence counter that saves each incremented value to private shared preferences, so
 * counting resumes from the last stored value after the process restarts.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceCounterImpl implements SequenceCounter {

    public static final String TITAN_SEQUENCE_KEY = "titan_sequence";
    private final AtomicInteger atomicInteger;
    private final SharedPreferences prefs;

    private static SequenceCounter instance;

    private SequenceCounterImpl(final Context context) {
        prefs = context.getSharedPreferences("titan_counter", Context.MODE_PRIVATE);
        // Starts from the stored value, or 0 if none was stored yet
        int initialValue = prefs.getInt(TITAN_SEQUENCE_KEY, 0);
        atomicInteger = new AtomicInteger(initialValue);
    }

    /**
     * Later calls reuse the first instance and ignore their context argument.
     */
    public static SequenceCounter getInstance(Context context) {
        if (instance == null) {
            instance = new SequenceCounterImpl(context);
        }

        return instance;
    }

    @Override
    public int incrementAndGet() {
        int result = atomicInteger.incrementAndGet();
        // apply writes in the background, so the value is returned without waiting. With 5 stored,
        // the first call returns 6 and stores 6.
        prefs.edit().putInt(TITAN_SEQUENCE_KEY, result).apply();
        return result;
    }

    @Override
    public int get() {
        return atomicInteger.get();
    }
}
