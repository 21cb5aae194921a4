package com.cydero.analytics.model;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Error body of a failed collector call.
 */
@Message
public class BaseResult {

    @Index(0)
    private String error;

    public String getError() {
        return error;
    }
}
