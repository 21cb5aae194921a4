/*
 * Holds the token from a MessagePack registration answer, kept at message index zero and exposed
 * read-only.
 */
package com.cydero.analytics.model;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Answer of POST /register.
 */
@Message
public class RegistrationResult {

    @Index(0)
    private String token;

    public String getToken() {
        return token;
    }
}
