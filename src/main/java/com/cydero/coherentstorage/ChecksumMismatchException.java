package com.cydero.coherentstorage;

/**
 * A stored value's checksum does not match its data: it was changed outside the storage.
 */
public class ChecksumMismatchException extends Exception {
}
