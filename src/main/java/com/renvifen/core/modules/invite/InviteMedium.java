/*
 * Invite channels, each carrying a fixed integer code returned by toInteger.
 */
package com.renvifen.core.modules.invite;

public enum InviteMedium {
	SMS(0),
	EMAIL(1),
	@Deprecated FACEBOOK_INVITE(2),
	FACEBOOK_REQUEST(3),
	SMS_ADDRESS_BOOK(4);

	private int value;

	InviteMedium(int value) {
		this.value = value;
	}

	/**
	 * Returns the constructor-assigned code rather than ordinal().
	 */
	public int toInteger() {
		return this.value;
	}
}
