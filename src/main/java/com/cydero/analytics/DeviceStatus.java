/*
 * Reports whether the device currently has a network connection.
 */
package com.cydero.analytics;

interface DeviceStatus {
  boolean isConnected();
}
