package com.cydero.coherentstorage;

/**
 * A key was not in memory while the storage is set to fail on cache misses.
 */
public class CacheMissException extends RuntimeException {
}
