/*
 * Receives the raw JSON parameter text forwarded by JSInterface.addToCalendar.
 */
package com.miveto.adtivity.internal;

public interface OnAddToCalendarListener {
	public void onAddToCalendar(String parameterJSON);
}
