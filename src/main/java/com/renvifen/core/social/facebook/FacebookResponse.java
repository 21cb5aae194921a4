package com.renvifen.core.social.facebook;

// This is an object mapping for a Facebook response of the form: { "data" : T }
public class FacebookResponse<T> {
    /**
     * Stays null unless a deserializer fills it, since there is no setter.
     */
    private T data;

    public FacebookResponse() {
    }

    public T getData() {
        return data;
    }
}
