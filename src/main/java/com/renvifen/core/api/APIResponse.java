/*
 * Holds one parsed server reply: an optional payload of type T, an optional APIError, a success
 * flag and a status code. The fields carry @Expose so that Gson instances which skip unexposed
 * fields still fill them. getErrorMessage falls back to the literal "Error" when no error object
 * came back, and toString joins its parts without separators.
 */
package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

import org.jetbrains.annotations.Nullable;

/**
 * Container class for response from the server.
 *
 * @param <T>
 */
public class APIResponse<T> {

    @Expose
    @Nullable
    T data;

    @Expose
    @Nullable
    private APIError error;

    @Expose
    boolean isSuccess;

    @Expose
    int statusCode;

    @Override
    public String toString() {
        final String dataString = data == null ? "null" : data.toString();
        return "Response: "
                + "IsSuccess: " + isSuccess
                + "Error: " + getError()
                + "Data: " + dataString;
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        if (error == null) {
            return "Error";
        } else {
            return error.getMessage();
        }
    }

    @Nullable
    public APIError getError() {
        return error;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setError(@Nullable APIError error) {
        this.error = error;
    }

    public void setData(T data) {
        this.data = data;
    }
}
