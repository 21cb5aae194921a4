/*
 * Pairs each HTTP verb with an integer code; valueOf(int) maps a code back and returns GET for any
 * code outside 0 to 3.
 */
package com.renvifen.core.api;

public enum HttpMethod
{
	GET(0),
	POST(1),
	PUT(2),
    DELETE(3);

	private int volleyValue;
	HttpMethod(int volleyValue) { this.volleyValue = volleyValue; }

	public static HttpMethod valueOf(int volleyValue)
	{
		for (HttpMethod method: HttpMethod.values()) {
			if (method.volleyValue == volleyValue)
				return method;
		}

		return HttpMethod.GET;
	}

	public int getVolleyValue()
	{
		return volleyValue;
	}
}
