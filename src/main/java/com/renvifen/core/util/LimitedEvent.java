package com.renvifen.core.util;

import com.renvifen.core.Application;

import java.util.Date;

/**
 * Tracks event occurrences in storage as "first:last:count", with first and last in epoch
 * milliseconds. Each entry is stored under store + key joined with no separator.
 */
public class LimitedEvent {
	private static final String STORE = "wb_limited_events";
	public static final String NUF_STORE = "wb_nuf_limited_events";
	public static final String GAME_COMPLETED = "GAME_COMPLETED";

	/**
	 * When set, this replaces the system clock for both interval checks and recorded occurrences.
	 */
	private static Date debugNow = null;

	/**
	 * Check if this event has ever occurred before
	 * 
	 * @param key
	 *            the event key
	 * @return true if the event has never occurred before, false otherwise
	 */
	public static boolean isFirst(String key) {
		return isFirst(STORE, key);
	}

	/**
	 * This records an occurrence as a side effect, so only the first call per key returns true.
	 * After reset it returns true once again.
	 */
	public static boolean isFirst(String store, String key)
	{
		State state = occur(store, key);
		return (state.count == 1);
	}

	/**
	 * Reads without recording. A key never seen gives 0.
	 */
	public static int getCount(String store, String key)
	{
		String data = Application.getStorage().get(store + key, String.class);
		State state = new State(data);
		return state.getCount();
	}

	public static int getCount(String key)
	{
		return getCount(STORE, key);
	}

	public static void setDebugNow(Date d) {
		debugNow = d;
	}

	public static void clearDebugNow() {
		debugNow = null;
	}

	/**
	 * Check if it has been longer than interval milliseconds since the last
	 * time this event occurred or if this is the first time.
	 * 
	 * @param key
	 *            the event key.
	 * @param interval
	 *            the time interval in milliseconds.
	 * @return true if the last ocurrence of an event was interval milliseconds
	 *         ago, or if this is the first occurrence, false othwerwise.
	 */
	public static boolean sinceInterval(String key, long interval) {
		String data = Application.getStorage().get(STORE + key, String.class);
		LimitedEvent.State state = new LimitedEvent.State(data);
		Date now;
		if (debugNow == null) {
			now = new Date();
		} else {
			now = debugNow;
		}
		long nowLong = now.getTime();
		// A key never seen has last = 0, so any realistic interval counts as elapsed.
		return (nowLong - state.getLast() > interval);
	}

	/**
	 * Check if it has been longer than interval days since the last time this
	 * event occurred or if this is the first time.
	 * 
	 * @param key
	 *            the event key.
	 * @param days
	 *            the time interval in days.
	 * @return true if the last ocurrence of an event was more than the given
	 *         number of days ago, or if this is the first occurrence, false othwerwise.
	 */
	public static boolean sinceInterval(String key, int days) {
		// The cast comes before multiplying to avoid int overflow. For example, 30 days is
		// 2,592,000,000 ms, which is above Integer.MAX_VALUE.
		return sinceInterval(key, (long) days * 24 * 60 * 60 * 1000);
	}

	/**
	 * Check if it has been longer than interval hours since the last time this
	 * event occurred or if this is the first time.
	 * 
	 * @param key
	 *            the event key.
	 * @param hours
	 *            the time interval in hours.
	 * @return true if the last ocurrence of an event was more than the given
	 *         number of hours ago, or if this is the first occurrence, false othwerwise.
	 */
	public static boolean sinceIntervalInHours(String key, int hours) {
		return sinceInterval(key, (long) hours * 60 * 60 * 1000);
	}

	/**
	 * Check if it has been longer than interval minutes since the last time this
	 * event occurred or if this is the first time.
	 * 
	 * @param key
	 *            the event key.
	 * @param minutes
	 *            the time interval in minutes.
	 * @return true if the last ocurrence of an event was more than the given
	 *         number of minutes ago, or if this is the first occurrence, false othwerwise.
	 */
	public static boolean sinceIntervalInMinutes(String key, int minutes) {
		return sinceInterval(key, (long) minutes * 60 * 1000);
	}

	/**
	 * Register a new ocurrence of the specified event. This increments the
	 * occurrences for the event and returns the final state object
	 * 
	 * @param key
	 *            the event key
	 * @return the State of the event after it has occurred
	 */
	public static State occur(String store, String key)
	{
		// This is a read-modify-write with no locking. Two concurrent callers can both read the
		// same count.
		String data = Application.getStorage().get(store + key, String.class);

		// Note: this works even if the string is null (sets default State object)
		State state = new State(data);
		state.occur();
		Application.getStorage().put(store + key, state.toString());

		return state;
	}
	public static State occur(String key) {
		return occur(STORE, key);
	}

	/**
	 * Reset the event, setting the occurrences to zero
	 */
	public static void reset(String store, String key)
	{
		String data = Application.getStorage().get(store + key, String.class);
		State state = new State(data);
		state.setCount(0);
		Application.getStorage().put(store + key, state.toString());
	}
	public static void reset(String key) {
		reset(STORE, key);
	}

	/**
	 * NULL VALUE will REMOVE the key/value pair NOTE: Storage only does
	 * Strings, so you need to pass in a string value.
	 */
	public static void setValue(String store, String key, String value) {
		if (value == null) {
			Application.getStorage().delete(store + key, String.class);
		} else {
			Application.getStorage().put(store + key, value);
		}
	}

	/**
	 * The default is returned but never stored.
	 */
	public static String getValue(String store, String key, String newDefault) {
		String value = Application.getStorage().get(store + key, String.class);
		if (value == null) {
			value = newDefault;
		}
		return value;
	}

	public static void resetStore(String store) {
		Application.getStorage().clearData(String.class);
	}

	public static void resetAll()
	{
		resetAll(true);
	}
	public static void resetAll(boolean leaveNUFStore)
	{
		resetStore(STORE);
		resetStore("notifications");
		if (!leaveNUFStore)
		{
			resetStore(NUF_STORE);
		}
	}

	public static State getState(String key) {
		return getState(STORE, key);
	}

	public static State getState(String store, String key) {
		String data = Application.getStorage().get(store + key, String.class);
		return new State(data);
	}

	public static class State {
		long first;
		long last;
		int count;

		/**
		 * Missing or unparsable fields stay 0. Fields parsed before a NumberFormatException are
		 * kept.
		 */
		public State(String data) {
			if (data != null) {
				String[] values = data.split(":");
				try {
					if (values.length >= 1) {
						first = Long.parseLong(values[0], 10);
					}
					if (values.length >= 2) {
						last = Long.parseLong(values[1], 10);
					}
					if (values.length >=3) {
						count = Integer.parseInt(values[2], 10);
					}
				} catch (NumberFormatException e) {
				}
			}
		}

		public void occur() {
			Date now;
			if (debugNow == null) {
				now = new Date();
			} else {
				now = debugNow;
			}

			// A zero first marks a state that has never occurred, so first is set only once.
			if (this.first == 0) {
				this.first = now.getTime();
			}
			this.last = now.getTime();
			this.count++;
		}

		@Override
		public String toString() {
			return first + ":" + last + ":" + count;
		}

		public long getFirst() {
			return first;
		}

		public long getLast() {
			return last;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int newCount)
		{
			count = newCount;
		}
	}
}
