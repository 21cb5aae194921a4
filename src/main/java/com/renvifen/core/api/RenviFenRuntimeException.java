/*
 * Checked exception that carries another throwable as its cause.
 */
package com.renvifen.core.api;

public class RenviFenRuntimeException extends Exception {
	public RenviFenRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
