/*
 * Performs requests synchronously on the calling thread with HttpURLConnection. run serves an
 * APIRequest: it prepares and signs it, sends the body for POST and PUT, reads the whole reply,
 * lets the handler parse it, and calls onSuccess for status below 400 or onFailure otherwise.
 * enqueue serves a Volley Request by doing Volley's delivery itself. It sends the request's
 * headers and body, wraps the bytes in a NetworkResponse, and calls the request's own protected
 * parse and deliver methods through reflection, turning each caught failure into deliverError.
 */
package com.renvifen.core.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydero.functional.FP;
import com.cydero.functional.Function;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link ApiClient} implementation that uses a blocking {@link java.net.HttpURLConnection} to fetch data
 */
public class BlockingUrlConnectionApiClient implements ApiClient {
    private static final String TAG = BlockingUrlConnectionApiClient.class.getCanonicalName();

    /**
     * Keeps only the first value of each header, since NetworkResponse takes one string per name;
     * further values of a repeated header are dropped.
     */
    private static final Function<List<String>, String> HEADER_SIMPLIFICATION_FUNCTION = new Function<List<String>, String>() {
        @Override
        public String evaluate(final List<String> strings) {
            return strings.get(0);
        }
    };

    /**
     * Blocks the calling thread until the response is read and the handler has run. IOException
     * and RenviFenRuntimeException are passed to onError.
     */
    @Override
    public void run(final APIRequest request, final TypedAsyncHttpResponseHandler responseHandler) {
        // Preparing here draws a new nonce and signature on every run, so the same APIRequest can
        // be run again.
        request.prepare();
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(request.getPreparedUrl()).openConnection();
            conn.setRequestMethod(request.getMethod().name());
            // Only POST and PUT write a body; GET and DELETE already carry their params in the
            // prepared URL.
            conn.setDoOutput(request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT);
            conn.setDoInput(true);

            // add the auth header
            conn.addRequestProperty("X-RenviFen-Signature", request.getSignature());
            if (request.getETag() != null) {
                conn.addRequestProperty("ETag", request.getETag());
            }

            if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
                // add the json body
                conn.setRequestProperty("Content-Type", "application/json");
                final OutputStream os = conn.getOutputStream();
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(request.getPreparedBody());
                // Closing the writer flushes the UTF-8 body into the connection before the
                // response code is requested.
                writer.close();
                os.close();
            }
            // Asking for the response code sends the request and waits for the reply.
            final int statusCode = conn.getResponseCode();
            // Status codes of 400 and above carry their body on the error stream, which may be absent
            final InputStream body = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            // With no stream the text stays empty, and that empty string is still handed to parse.
            final BufferedReader in = body == null ? null : new BufferedReader(new InputStreamReader(body));
            final StringBuilder sb = new StringBuilder();
            String inputLine;

            // Read the response
            try {
                // readLine drops line breaks, so a body of several lines is joined without them.
                while (in != null && (inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                conn.disconnect();
            }

            // Status codes of 400 and above are reported as failures
            if (statusCode < 400) {
                // Parsing and the handler callbacks run inside the try, so a
                // RenviFenRuntimeException from either ends in onError instead of propagating.
                responseHandler.onSuccess(statusCode, responseHandler.parse(sb.toString(), JsonParser.getDeserializingInstance()));
            } else {
                responseHandler.onFailure(responseHandler.parse(sb.toString(), JsonParser.getDeserializingInstance()));
            }
        } catch (final MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it has to be caught before
            // it; both go to onError.
            responseHandler.onError(e);
        } catch (final IOException e) {
            responseHandler.onError(e);
        } catch (RenviFenRuntimeException e) {
            responseHandler.onError(e);
        }
    }

    /**
     * Runs the Volley request synchronously, calling its parseNetworkResponse and deliverResponse
     * methods via reflection.
     */
    @Override
    public void enqueue(final Request request) {
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            final HttpMethod method = HttpMethod.valueOf(request.getMethod());
            conn.setRequestMethod(method.name());
            conn.setDoOutput(method == HttpMethod.POST || method == HttpMethod.PUT);
            conn.setDoInput(true);
            // getHeaders may throw AuthFailureError, which is delivered below as a VolleyError.
            final Map<String, String> headers = request.getHeaders();

            // set headers from request
            for (final String key : headers.keySet()) {
                // These headers are set before Content-Type, so for POST and PUT a Content-Type
                // supplied by the request is replaced with application/json.
                conn.setRequestProperty(key, headers.get(key));
            }

            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                // add the json body
                conn.setRequestProperty("Content-Type", "application/json");
                final OutputStream os = conn.getOutputStream();
                os.write(request.getBody());
                os.close();
            }

            // For error statuses HttpURLConnection throws here instead of returning a stream; a
            // 404 surfaces as FileNotFoundException and is handled below.
            final InputStream inputStream = conn.getInputStream();
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            final byte[] buf = new byte[4096];
            int count = 0;
            // read in the response
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                count = inputStream.read(buf);
                if (count == -1) break;
                outputStream.write(buf, 0, count);
            }
            outputStream.close();
            inputStream.close();

            final int responseCode = conn.getResponseCode();
            // deliverResponse and parseNetworkResponse are not public, so make them accessible
            final Method m = request.getClass().getDeclaredMethod("deliverResponse", Object.class);
            m.setAccessible(true);

            // getDeclaredMethod searches only the request's concrete class, so that class must
            // declare both methods itself; otherwise NoSuchMethodException is raised and delivered
            // as an error.
            final Method parseMethod = request.getClass().getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
            parseMethod.setAccessible(true);

            // Status, raw bytes and simplified headers go into a NetworkResponse, the form that
            // parseNetworkResponse takes.
            NetworkResponse networkResponse = new NetworkResponse(responseCode, outputStream.toByteArray(),
                    FP.applyCosliceMorphism(HEADER_SIMPLIFICATION_FUNCTION, conn.getHeaderFields()), false);

            if (responseCode < 400) {
                // Let the request parse the response, then deliver the parsed result.
                final Response parsed = (Response) parseMethod.invoke(request, networkResponse);
                // A parse that reports failure delivers its own error; a successful one hands the
                // parsed result to deliverResponse.
                if (parsed.isSuccess()) {
                    m.invoke(request, parsed.result);
                } else {
                    request.deliverError(parsed.error);
                }
            } else {
                // Statuses of 400 and above are delivered as a VolleyError that carries the whole
                // NetworkResponse.
                request.deliverError(new VolleyError(networkResponse));
            }
        } catch (final FileNotFoundException e) {
            // Reported as a 404
            request.deliverError(new NetworkError(new NetworkResponse(404, new byte[0], new HashMap<String, String>(), false)));
        } catch (final MalformedURLException e) {
            // Each remaining checked failure is wrapped in a VolleyError and delivered to the
            // request, so enqueue does not throw it.
            request.deliverError(new VolleyError(e));
        } catch (final IOException e) {
            request.deliverError(new VolleyError(e));
        } catch (final AuthFailureError e) {
            request.deliverError(new VolleyError(e));
        } catch (final InvocationTargetException e) {
            // Reflection failures are printed and delivered to the request as errors.
            e.printStackTrace();
            // InvocationTargetException wraps any exception thrown inside the invoked
            // parseNetworkResponse or deliverResponse.
            request.deliverError(new VolleyError(e));
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
            request.deliverError(new VolleyError(e));
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
            request.deliverError(new VolleyError(e));
        }
    }
}
