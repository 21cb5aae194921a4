/*
 * Completion callback with three outcomes: success, failure with a status code, or an error
 * carrying a Throwable.
 */
package com.renvifen.core.api;

public interface OnCompleteListener {

    public void onSuccess();
    public void onFailure(int statusCode);
    public void onError(Throwable e);
}
