/*
 * Marker annotation with no members, retention or target settings.
 */
package com.cydero.analytics;

@interface VisibleForTesting {}
