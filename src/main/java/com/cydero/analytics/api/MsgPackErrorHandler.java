/*
 * Turns a failed Retrofit call into an exception whose message is the error string the server put
 * in its MessagePack body.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.model.BaseResult;
import com.cydero.analytics.util.MsgPackUtil;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MsgPackErrorHandler implements ErrorHandler {
    @Override
    @NotNull
    public Throwable handleError(@NotNull RetrofitError error) {

        // Kept as the result whenever anything below throws, for example a null response or body,
        // or a body that cannot be read.
        Throwable throwable = error;

        try {
            final Response response = error.getResponse();
            final InputStream in = response.getBody().in();
            final BaseResult baseResult = MsgPackUtil.safeDeserialize(in, BaseResult.class);
            String msg;
            // A null decode still yields an exception, with a fixed message in place of the
            // server's.
            if (baseResult == null) {
                msg = "Deserializer returned null";
            } else {
                msg = baseResult.getError();
            }
            throwable = new RuntimeException(msg);

        } catch (Exception ignored) {

        }
        return throwable;
    }
}
