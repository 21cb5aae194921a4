/*
 * A checked exception with no message or fields, so callers must catch or declare it.
 */
package com.renvifen.core.util.config;

public class KeyNotFoundException extends Exception {}
