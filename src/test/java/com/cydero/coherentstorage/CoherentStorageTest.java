/*
 * Exercises CoherentStorage, which keeps values in SharedPreferences behind an in-memory cache. A
 * value reads back after the cache is cleared. A stored string whose tail is replaced is rejected
 * on read with ChecksumMismatchException. A value that fails to serialize leaves the earlier one
 * in place. A Boolean flag set through Flags reads back from disk once the program's caches are
 * cleared. Each put returns a task that the test runs itself, so the write has finished before the
 * next read.
 */
package com.cydero.coherentstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.config.Flags;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoherentStorageTest {

    @Test
    public void valueSurvivesClearedCacheAndTamperingIsDetected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CoherentStorage<String> storage = new CoherentStorage<>(context, "Test", 10, "salt", true);

        storage.put("k", "hello").run();
        assertEquals("hello", storage.get("k"));
        // Forces the next get to read and check the SharedPreferences string instead of the cached
        // value.
        storage.clearCache();
        assertEquals("hello", storage.get("k"));

        // Change the stored data behind the storage's back, keeping the checksum.
        SharedPreferences prefs = context.getSharedPreferences("SharedPreferencesTest", Context.MODE_PRIVATE);
        String stored = prefs.getString("k", null);
        CoherentStorage<String> other = new CoherentStorage<>(context, "Other", 10, "salt", true);
        other.put("k", "goodbye").run();
        // Keeps the first 32 characters of the original string and appends the tail of a second
        // storage's string, written with the same salt. The checksum then no longer matches the
        // data that follows it.
        String forged = stored.substring(0, 32) + context.getSharedPreferences("SharedPreferencesOther", Context.MODE_PRIVATE).getString("k", null).substring(32);
        prefs.edit().putString("k", forged).commit();
        // Without this, get would return the cached "hello" and never see the forged string.
        storage.clearCache();

        assertThrows(ChecksumMismatchException.class, () -> storage.get("k"));
    }

    @Test
    public void aValueThatCannotBeSerializedLeavesTheStoredOneInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CoherentStorage<ArrayList<Object>> storage = new CoherentStorage<>(context, "Lists", 10, "salt", false);

        storage.put("k", new ArrayList<Object>(Arrays.asList("par"))).run();
        // This list holds a plain Object, which the test expects cannot be serialized. The earlier
        // list must survive in storage.
        storage.put("k", new ArrayList<Object>(Arrays.asList(new Object()))).run();
        storage.clearCache();

        assertEquals(Arrays.asList("par"), storage.get("k"));
    }

    @Test
    public void flagKeptWithoutChecksumReadsBackOnceTheCacheIsCleared() throws Exception {
        // The program's storage keeps Booleans without a checksum (StorageProxy's default config).
        Flags.setFlag(R.bool.has_deleted_content, true);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferencesBoolean", Context.MODE_PRIVATE);
        // The flag is written asynchronously, so this polls up to 500 times at 10 ms each, about 5
        // seconds, for the key named by the resource id. If the key never appears, the loop simply
        // ends and the assertion below decides.
        for (int i = 0; i < 500 && !prefs.contains(String.valueOf(R.bool.has_deleted_content)); i++) Thread.sleep(10);

        // Clearing every cache makes getFlag read the stored value rather than the one held in
        // memory.
        Application.getStorage().clearAllCaches();
        assertTrue(Flags.getFlag(R.bool.has_deleted_content));
    }
}
