/*
 * Describes one call to the server API and turns it into a signed URL and body. A constructor
 * stores the method, endpoint and params, either as a ready string or as an object serialized with
 * Gson. prepare then appends default preference params, a fresh c_nonce and any extra query text,
 * puts params in the query for GET and DELETE or in the body otherwise, and signs the result with
 * the session token. Clients such as BlockingUrlConnectionApiClient call prepare, then read
 * getPreparedUrl, getSignature and getPreparedBody. The host is looked up again on each read, and
 * equality uses only method and endpoint, which CannedApiClient's map relies on.
 */
package com.renvifen.core.api;

import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.signature.Signature;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class APIRequest {

    /**
     * Passed to Preferences.getInstance when prepare gathers the default params.
     */
    public static final long MAX_PREFERENCES_AGE = 5000L;
    private static final String ENCODING = "UTF-8";
    /**
     * Each template takes the prepared URL and the signature; the POST and PUT templates also take
     * the body. In this class they only feed the debug log written by prepare.
     */
    public static final String CURL_POST_TEMPLATE = "curl '%s' -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s' --data-binary '%s'";
    public static final String CURL_GET_TEMPLATE = "curl '%s' -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s'";
    public static final String CURL_DELETE_TEMPLATE = "curl '%s' -X DELETE -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s'";
    public static final String CURL_PUT_TEMPLATE = "curl '%s' -X PUT -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s' --data-binary '%s'";
    private static final boolean overrideSignatureRequirement = false;
    private HttpMethod method;
    private String url;
    private String endpoint;
    private String params;
    /**
     * Path plus query string built by prepare, without the host; it stays null until prepare runs,
     * and getPreparedUrl uses that to prepare lazily.
     */
    private String preparedEndpoint;
    private String preparedBody;
    private String signature;
    private UUID nonce;

    private TypedAsyncHttpResponseHandler httpResponseHandler;
    private RequestMode requestMode = RequestMode.HIGH;
    private RetryPolicy retryPolicy;
    private File file;
    private boolean gzipEnabled;
    private ServerAffinity serverAffinity = ServerAffinity.USERS;

    private String eTag;
    /**
     * Appended verbatim after the nonce, so it must begin with "&" to form a separate parameter.
     */
    private String extraQueryParameters;
    private boolean naivelyCacheable = false;

    public APIRequest(final HttpMethod method, final String endpoint, final String params) {
        this(method, endpoint);
        this.params = params;
    }

    public APIRequest(final HttpMethod method, final String endpoint) {
        this.method = method;
        // The host is read at construction with the default USERS affinity; this url is only read
        // by toString, while getPreparedUrl asks getHost again.
        this.url = getHost() + endpoint;
        this.endpoint = endpoint;
    }

    /**
     * Params must serialize to a JSON object whose values are primitives or arrays. For GET and
     * DELETE, fields a=1 and ids=[3,4] give "a=1&ids=3,4&": each value is URL-encoded, array
     * elements one by one and joined with plain commas, and every pair ends in "&". Other methods
     * get the whole object as JSON text for the body.
     */
    public APIRequest(final HttpMethod method, final String endpoint, final Object params) {
        this(method, endpoint);
        final Gson gson = JsonParser.getSerializingInstance();
        if(method == HttpMethod.GET || method == HttpMethod.DELETE) {
            // Build a URL encoded params string
            final StringBuilder builder = new StringBuilder();
            final JsonObject jsonTree = gson.toJsonTree(params).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entrySet : jsonTree.entrySet()) {
                final JsonElement value = entrySet.getValue();
                builder.append(entrySet.getKey()).append("=");
                if (value.isJsonArray()) {
                    final JsonArray asJsonArray = value.getAsJsonArray();
                    for (int ii = 0; ii < asJsonArray.size(); ii++) {
                        // Array elements are written as their JSON text, so a string element keeps
                        // its quotation marks, which encode as %22.
                        builder.append(encode(asJsonArray.get(ii).toString()));
                        if (ii != asJsonArray.size() - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append("&");
                } else {
                    builder.append(encode(value.getAsString())).append("&");
                }
            }
            this.params = builder.toString();
        } else {
            this.params = gson.toJson(params);
        }
    }

    /**
     * Encodes as UTF-8 form data, where spaces become "+"; if the encoding were unavailable, the
     * error is logged and the raw string returned.
     */
    private static String encode(final String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Unsupported?");
            return s;
        }
    }

    public void setRetryPolicy(RetryPolicy s) {
        retryPolicy = s;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void prepare() {
        prepare(false);
    }

    /**
     * With containsProffers true the endpoint is used as given, with no default params, nonce,
     * extra parameters or signature. Otherwise endpoint "/x" with GET params "k=v&" becomes
     * "/x?<defaults>&c_nonce=<uuid>&k=v&". Each call draws a new nonce, so calling it again
     * changes the signature.
     */
    public void prepare(final boolean containsProffers) {
        Preferences preferences = null;

        if(containsProffers) {
            preparedEndpoint = endpoint;
        } else {
            preferences = Preferences.getInstance(MAX_PREFERENCES_AGE);
            preparedEndpoint = endpoint + "?" + preferences.toDefaultParams();
            nonce = UUID.randomUUID();
            preparedEndpoint += "&c_nonce=" + nonce.toString();
            if(extraQueryParameters != null) {
                preparedEndpoint += extraQueryParameters;
            }
        }


        // GET and DELETE put params in the query, the others use the body
        if(HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
            if(params != null) {
                preparedEndpoint += "&" + params;
            }
        } else {
            // Make sure we have a body
            preparedBody = params != null ? params : "";
        }

        // The signature covers the prepared endpoint and, for methods other than GET and DELETE,
        // the body; GET and DELETE sign an empty body. With a file attached the signature keeps
        // its earlier value, null if it was never set.
        if (!containsProffers && file == null) {
            if(HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
                signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, "");
            } else {
                signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, preparedBody);
            }
        }

        // Log the cURL we'd use for this request
        Timber.d("API cURL: %s", toCUrl());
    }

    public void setFile(final File f) {
        file = f;
    }

    public File getFile() {
        return file;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public boolean isNaivelyCacheable() {
        return naivelyCacheable;
    }

    public void setNaivelyCacheable(boolean cacheable) {
        naivelyCacheable = cacheable;
    }

    /**
     * Test mode needs both the build config and the stored preference; in test mode a non-empty
     * alternate host overrides everything else. Otherwise the affinity picks the games, batch or
     * users base, in its test or production form.
     */
    public String getHost() {

        boolean testMode = Config.isTestMode() && Preferences.getInstance().isTestMode();

        // in test mode an alternate host may be set
        if (testMode) {
            final String host = Preferences.getAlternateHost();
            if (host != null && host.length() > 0) {
                return host;
            }
        }
        if (serverAffinity == ServerAffinity.GAMES) {
            return testMode ? Config.WITH_BUDDIES_TEST_GAMES_BASE : Config.WITH_BUDDIES_PROD_GAMES_BASE;
        } else if (serverAffinity == ServerAffinity.BATCH) {
            return testMode ? Config.WITH_BUDDIES_TEST_BATCH_BASE : Config.WITH_BUDDIES_PROD_BATCH_BASE;
        } else {
            return testMode ? Config.WITH_BUDDIES_TEST_USERS_BASE : Config.WITH_BUDDIES_PROD_USERS_BASE;
        }
    }

    /**
     * Like equals, this uses only endpoint and method, added onto 42, so requests that differ only
     * in params hash alike and compare equal.
     */
    @Override
    public int hashCode() {
        int result = 42;
        result += (endpoint == null) ? 0 : endpoint.hashCode();
        result += (method == null) ? 0 : method.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object that) {
        if(that == null) return false;
        if(that == this) return true;
        if(this.getClass() != that.getClass()) return false;
        final APIRequest thatReq = (APIRequest) that;
        return thatReq.endpoint.equals(this.endpoint) && thatReq.method.equals(this.method);

    }

    @Override
    public String toString() {
        // Once prepared, this shows the full prepared URL with its nonce; before that, it shows
        // the host and endpoint captured at construction.
        if(preparedEndpoint != null) {
            return method + ": " + getPreparedUrl() + " : " + params;
        } else {
            return method + ": " + url + " : " + params;
        }
    }

    private String toCUrl() {
        switch (method) {
            case GET:
                return String.format(Locale.US, CURL_GET_TEMPLATE, getPreparedUrl(), getSignature());
            case DELETE:
                return String.format(Locale.US, CURL_DELETE_TEMPLATE, getPreparedUrl(), getSignature());
            case PUT:
                return String.format(Locale.US, CURL_PUT_TEMPLATE, getPreparedUrl(), getSignature(), getPreparedBody());
            default:
                return String.format(Locale.US, CURL_POST_TEMPLATE, getPreparedUrl(), getSignature(), getPreparedBody());
        }
    }

    /**
     * If prepare has not run yet, it runs here with containsProffers false. The host is read again
     * on each call, so a later setServerAffinity still takes effect.
     */
    public String getPreparedUrl() {
        if (preparedEndpoint == null) {
            prepare();
        }
        return getHost() + preparedEndpoint;
    }

    public String getPreparedBody() {
        return preparedBody;
    }

    /**
     * Returns null if UTF-8 were unsupported. It needs the body set by prepare, which only methods
     * other than GET and DELETE receive.
     */
    public byte[] getPreparedBodyAsBytes() {
        byte[] bytes = null;
        try {
            bytes = getPreparedBody().getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            // NOTE: This means something is really wrong, because the encoding specified should be supported
            Timber.e(e, "Unsupported?");
        }
        return bytes;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getSignature() {
        return signature;
    }

    public String getParams() {
        return params;
    }

    public void setHttpResponseHandler(final TypedAsyncHttpResponseHandler handler) {
        httpResponseHandler = handler;
    }

    public void setRequestMode(final RequestMode mode) {
        requestMode = mode;
    }

    public TypedAsyncHttpResponseHandler getHttpResponseHandler() {
        return httpResponseHandler;
    }

    public RequestMode getRequestMode() {
        return requestMode;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public void setGzipEnabled(boolean gzip) {
        this.gzipEnabled = gzip;
    }

    public void setServerAffinity(final ServerAffinity affinity) {
        serverAffinity = affinity;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(final String s) {
        eTag = s;
    }

    public void setExtraQueryParameters(final String s) { extraQueryParameters = s; }
}
