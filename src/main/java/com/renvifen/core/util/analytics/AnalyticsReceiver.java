/*
 * Defines a sink that records one analytics event with context and parameters.
 */
package com.renvifen.core.util.analytics;

public interface AnalyticsReceiver {
  public void log(AnalyticsEvent event, String context, Params params);
}
