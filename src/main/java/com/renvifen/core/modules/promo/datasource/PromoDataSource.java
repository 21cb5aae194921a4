/*
 * Issues promo API calls asynchronously and passes each outcome to a listener that must be set
 * beforehand through the chainable with...Listener methods. Fetching the promo list or a single
 * promo reports to the get listener, sending a report string reports to the put listener, and
 * forcing a promo reports to the post listener. Each call builds a request object and a handler
 * whose success, failure and error branches map to the listener's complete or failure methods. It
 * hands both to APIAsyncClient and returns this without waiting. Handlers read the listener field
 * when they fire, so replacing a listener after a call redirects that call's result.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.promo.ExceptionPromo;
import com.renvifen.core.modules.promo.PromoMacroResolver;
import com.renvifen.core.modules.promo.V3PromoMessageDto;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PromoDataSource {
    private static final String TAG = PromoDataSource.class.getCanonicalName();

    /**
     * Receives forcePromo results; forcePromo throws IllegalArgumentException while this is null.
     */
    private PromoPostListener promoPostListener;

    public PromoDataSource withPromoPostListener(PromoPostListener promoPostListener) {
        this.promoPostListener = promoPostListener;
        return this;
    }

    private PromoPutListener promoPutListener;

    public PromoDataSource withPromoPutListener(PromoPutListener promoPutListener) {
        this.promoPutListener = promoPutListener;
        return this;
    }

    /**
     * Shared by getPromos and getPromo, so both deliver through the same complete and failure
     * callbacks.
     */
    private PromosGetListener promosGetListener;

    public PromoDataSource withPromosGetListener(PromosGetListener promosGetListener) {
        this.promosGetListener = promosGetListener;
        return this;
    }

    /**
     * Requests the full promo list. If a request of the same DTO class is already in flight, it
     * returns at once and this call starts nothing of its own; only the in-flight call's result
     * reaches the listener.
     */
    public PromoDataSource getPromos() {
        if (promosGetListener == null) {
            throw new IllegalArgumentException("set promosGetListener");
        }

        V3PromosGetRequestDto v3PromoGetRequestDto = new V3PromosGetRequestDto();
        boolean running = APIAsyncClient.isRunning(v3PromoGetRequestDto.getClass());
        if (running) {
            return this;
        }

        // The anonymous TypeToken subclass keeps the generic type so the typed handler can parse
        // the body as an APIResponse wrapping V3PromosGetResponseDto; a PromoMacroResolver is
        // passed to the handler alongside it.
        TypeToken<APIResponse<V3PromosGetResponseDto>> typeToken = new TypeToken<APIResponse<V3PromosGetResponseDto>> () {};
        TypedAsyncHttpResponseHandler<V3PromosGetResponseDto> responseHandler = new TypedAsyncHttpResponseHandler<V3PromosGetResponseDto>(typeToken, new PromoMacroResolver()) {

            @Override
            public void onSuccess(int statusCode, APIResponse<V3PromosGetResponseDto> content) {
                V3PromosGetResponseDto responseDto = content.getData();
                // A successful status with no data is reported as a failure rather than as an
                // empty list.
                if (responseDto == null) {
                    promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                } else {
                    promosGetListener.onPromosGetComplete(responseDto.promoMessages);
                }
            }

            @Override
            public void onFailure(APIResponse<V3PromosGetResponseDto> content) {
                // Server-side failures become a plain Exception carrying only the response's error
                // message, while onError passes transport errors through unchanged.
                promosGetListener.onPromosGetFailure(new Exception(content.getErrorMessage()));
            }

            @Override
            public void onError(Throwable error) {
                promosGetListener.onPromosGetFailure(error);
            }
        };

        // Unlike getPromo, the DTO itself is passed to run rather than an APIRequest built from
        // it.
        APIAsyncClient.run(v3PromoGetRequestDto, responseHandler);

        return this;
    }

    /**
     * Fetches one promo by id with no in-flight check, so repeated calls each start a request. The
     * single result is wrapped in a one-element list so the shared get listener sees the same
     * shape as from getPromos.
     */
    public PromoDataSource getPromo(int promoId) {
        if (promosGetListener == null) {
            throw new IllegalArgumentException("set promosGetListener");
        }

        V3PromoGetRequestDto v3PromoGetRequestDto = new V3PromoGetRequestDto(promoId);
        APIRequest request = v3PromoGetRequestDto.toAPIRequest();
        TypeToken<APIResponse<V3PromoMessageDto>> typeToken = new TypeToken<APIResponse<V3PromoMessageDto>> () {};

        TypedAsyncHttpResponseHandler<V3PromoMessageDto> v3PromoGetResponseHandler = new TypedAsyncHttpResponseHandler<V3PromoMessageDto>(typeToken, new PromoMacroResolver()) {

            @Override
            public void onSuccess(int statusCode, APIResponse<V3PromoMessageDto> content) {
                V3PromoMessageDto responseDto = content.getData();
                if (responseDto == null) {
                    promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                } else {
                    List<V3PromoMessageDto> promoMessageDtoList = new ArrayList<V3PromoMessageDto>();
                    promoMessageDtoList.add(responseDto);
                    promosGetListener.onPromosGetComplete(promoMessageDtoList);
                }
            }

            @Override
            public void onFailure(APIResponse<V3PromoMessageDto> content) {
                promosGetListener.onPromosGetFailure(new Exception(content.getErrorMessage()));
            }

            @Override
            public void onError(Throwable error) {
                promosGetListener.onPromosGetFailure(error);
            }
        };

        APIAsyncClient.run(request, v3PromoGetResponseHandler);

        return this;
    }

    /**
     * Sends the given report string through a PUT request; the listener gets the raw status code
     * and body text, not a parsed object.
     */
    public PromoDataSource putReport(String reportDto) {
        if (promoPutListener == null) {
            throw new IllegalArgumentException("set promoPutListener");
        }

        V3PromosPutRequestDto v3PromosPutRequestDto  = new V3PromosPutRequestDto(reportDto);

        AsyncHttpResponseHandler httpResponseHandler  = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, @Nullable String content) {
                promoPutListener.onPromoPutComplete(statusCode, content);
            }

            @Override
            public void onError(Throwable error) {
                promoPutListener.onPromoPutFailure(error);
            }

            @Override
            public void onFailure(int statusCode, @Nullable String content) {
                // A non-success response becomes an Exception whose message is the body text
                // prefixed with "content: "; the status code is not passed on.
                promoPutListener.onPromoPutFailure(new Exception("content: " + content));
            }
        };

        APIRequest request = v3PromosPutRequestDto.toAPIRequest();
        APIAsyncClient.run(request, httpResponseHandler);

        return this;
    }

    /**
     * Sends a POST for the given promo id; results reach the post listener the same way
     * putReport's reach the put listener.
     */
    public PromoDataSource forcePromo(int promoId) {
        if (promoPostListener == null) {
            throw new IllegalArgumentException("set promoPostListener");
        }

        V3PromosPostRequestDto v3PromosPostRequestDto = new V3PromosPostRequestDto(promoId);
        APIRequest request = v3PromosPostRequestDto.toAPIRequest();
        AsyncHttpResponseHandler httpResponseHandler  = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, @Nullable String content) {
                promoPostListener.onPromoPostFailure(new Exception("content: "+content));
            }

            @Override
            public void onError(Throwable error) {
               promoPostListener.onPromoPostFailure(error);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable String content) {
                promoPostListener.onPromoPostComplete(statusCode, content);
            }
        };
        APIAsyncClient.run(request, httpResponseHandler);
        return this;
    }

    /**
     * Callbacks for forcePromo; completion carries the raw status and a body that may be null.
     */
    public interface PromoPostListener {

        void onPromoPostComplete(int statusCode, @Nullable String content);

        void onPromoPostFailure(Throwable error);
    }

    public interface PromoPutListener {

        void onPromoPutComplete(int statusCode, @Nullable String content);

        void onPromoPutFailure(Throwable error);
    }

    /**
     * Callbacks shared by getPromos and getPromo; a failure is either the handler's Throwable or a
     * new Exception built from the response.
     */
    public interface PromosGetListener {

        void onPromosGetComplete(List<V3PromoMessageDto> promos);

        void onPromosGetFailure(Throwable error);
    }

}
