// Stand-in for the Nanigans SDK's event parameter.
package com.nanigans.android.sdk;

public class NanigansEventParameter {
    final String name;
    final String value;

    public NanigansEventParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
