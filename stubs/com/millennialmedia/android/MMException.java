// Stand-in for the Millennial Media SDK: a failed ad request, with its code.
package com.millennialmedia.android;

public class MMException extends Exception {
    private final int code;

    public MMException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
