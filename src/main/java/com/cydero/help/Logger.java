/*
 * A one-method logging sink; NONE discards every message.
 */
package com.cydero.help;

public abstract interface Logger {

	void log(String message);

	public static Logger NONE = new Logger() {
		public void log(String message) {
		}

	};

}
