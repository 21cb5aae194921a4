/*
 * Checked exception with only the default constructor and a private canonical-name tag.
 */
package com.renvifen.core.util;

public class MediaCreateException extends Exception {
	private static final String TAG = MediaCreateException.class.getCanonicalName();
}
