/*
 * Callback taking a market store URL as a single string argument.
 */
package com.miveto.adtivity.internal;

public interface OnAppStoreCallListener
{
  public void onCallAppStore(String marketStoreUrl);
}
