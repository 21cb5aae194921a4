package com.cydero.services;

/**
 * Utility classes should always have a private constructor
 */
public final class R
{
	private R()
	{
	}
}
