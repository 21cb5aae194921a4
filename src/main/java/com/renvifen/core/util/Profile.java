/*
 * Times named code sections by wall-clock milliseconds while the static enabled flag is set,
 * keeping one start/end pair per name in a shared static map. Callers call s then e for a name,
 * then report prints elapsed seconds; calling s again overwrites that start.
 */
package com.renvifen.core.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class Profile {
	private static class Entry implements Comparable<Entry> {
		long endTime, startTime;
		String name;
		@Override
		public int compareTo(Entry entry) {
			// Sorts by descending start time: with this at 100 and other at 300 the result is 200,
			// so the later-started entry comes first.
			return (int)(entry.startTime-startTime);
		}
	}
	private static final String TAG = "Profile";
	public static boolean enabled = false;
	private static Map<String, Entry> entries = new HashMap<String, Entry>();

	public static void s(String name) {
		if (enabled) {
			Entry entry = entries.get(name);
			if (entry == null) {
				entry = new Entry();
				entry.name = name;
				entries.put(name, entry);
			}
			entry.startTime = System.currentTimeMillis();
		}
	}
	public static void e(String name) {
		if (enabled) {
			Long endTime = System.currentTimeMillis();
			Entry entry = entries.get(name);
			if (entry == null) {
				Log.e(TAG, String.format("end with no start for %s", name));
				return;
			}
			entry.endTime = endTime;
		}
	}
	public static void report(String name) {
		if (enabled) {
			Entry entry = entries.get(name);
			if (entry == null) {
				Log.e(TAG, String.format("report for non-existant entry %s", name));
				return;
			}
			// Start 1500 and end 4250 prints 2.750; without e, endTime stays 0 and the value is
			// negative.
			Timber.d("%-50s: %3.3f", name, entry.endTime/1000.0 - entry.startTime/1000.0);
		}
	}
	public static void report() {
		if (enabled) {
			List<Entry> list = new ArrayList<Entry>(entries.values());
			Collections.sort(list);
			for (Entry entry : list) {
				report(entry.name);
			}
		}
	}
	public static void reset() {
		if (enabled) {
			// While disabled, reset keeps the old entries.
			entries = new HashMap<String, Entry>();
		}
	}
}
