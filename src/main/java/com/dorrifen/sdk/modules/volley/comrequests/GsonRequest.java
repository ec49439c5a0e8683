/*
 * Runs one JSON call through Volley. The constructor resolves the url and turns off caching and
 * retries, and getHeaders and getBody build the outgoing request on each send.
 * parseNetworkResponse decodes the bytes on a Volley worker thread and hands the text to
 * parseJson, which subclasses such as GetHomeConfigRequest override. deliverResponse or
 * deliverError then passes the result on to the listeners. The shared GSON also decodes error
 * bodies in buildErrorResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dorrifen.R;
import com.dorrifen.sdk.models.Token;
import com.dorrifen.sdk.modules.CustomerModule;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.Utils;
import com.dorrifen.sdk.modules.modulescallbacks.ForceUpdateCallback;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose body is the Gson JSON of a request object and whose answer is parsed with Gson
 * into responseClass. A relative url is resolved against backend_base_url. The signed-in
 * customer's token goes into the Authorization header unless the caller's headers set it, and the
 * app's version into X-App-Version; a server that requires a newer version is reported to the
 * ForceUpdateCallback.
 */
public class GsonRequest<T> extends Request<T> {

    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * Fifteen seconds for each attempt; with the retry count of 0 below, a call gets only one
     * attempt.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * One Gson instance serves every request and subclass, and Gson is thread-safe across the
     * worker threads. Date fields must carry an offset that the XXX part accepts, such as +02:00
     * or Z.
     */
    protected static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
            .create();

    private final Context context;
    /**
     * Any object Gson can serialise, or null for no body.
     */
    private final Object body;
    private final Map<String, String> headers;
    /**
     * May be null or Void.class, in which case parseJson returns null without parsing.
     */
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;

    public GsonRequest(Context context, int method, String url, Object body, Map<String, String> headers,
                       Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, resolveUrl(context, url), errorListener);
        // Only the application context is kept, so a request queued from an Activity does not hold
        // on to that Activity.
        this.context = context.getApplicationContext();
        this.body = body;
        this.headers = headers;
        this.responseClass = responseClass;
        this.listener = listener;
        // Answers change with every action, and a repeated POST could place an order twice.
        setShouldCache(false);
        // With zero retries, a call that times out fails at once instead of being sent again.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String resolveUrl(Context context, String url) {
        // Absolute urls pass through untouched, and null also passes through unchanged.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = context.getString(R.string.backend_base_url);
        // Joins the two parts with exactly one slash: base api with url /orders, or base api/ with
        // url orders, both give api/orders.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Reads the server's error body; an empty or unreadable body gives an ErrorResponse with code 0.
     */
    public static ErrorResponse buildErrorResponse(NetworkResponse networkResponse) {
        // This stays null when the response or its data is absent, and Gson returns null for empty
        // text. All these cases end in the new ErrorResponse below.
        ErrorResponse errorResponse = null;
        if (networkResponse != null && networkResponse.data != null) {
            try {
                String json = new String(networkResponse.data,
                        HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
                errorResponse = GSON.fromJson(json, ErrorResponse.class);
            } catch (UnsupportedEncodingException | JsonParseException e) {
                errorResponse = null;
            }
        }
        return errorResponse != null ? errorResponse : new ErrorResponse();
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, since Volley asks for headers on each send. The
        // token is read at that moment, so a sign-in between queuing and sending is picked up.
        Map<String, String> requestHeaders = new HashMap<>();
        Token token = CustomerModule.getInstance(context).getToken();
        if (token != null && token.getValue() != null) {
            requestHeaders.put(NetworkConstants.HEADER_AUTHORIZATION_KEY, NetworkConstants.AUTHORIZATION_PREFIX + token.getValue());
        }
        // The menu language the customer chose; the server answers menus in it.
        MenuCoreModule core = MenuCoreModule.get();
        if (core != null && core.getSelectedMenulanguage() != null) {
            requestHeaders.put(NetworkConstants.HEADER_ACCEPT_LANGUAGE, core.getSelectedMenulanguage().getCode());
        }
        requestHeaders.put(NetworkConstants.HEADER_APP_VERSION_KEY, Utils.getAppVersion(context));
        // Caller headers go in last and replace any built-in value with the same key,
        // Authorization included.
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        return requestHeaders;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // The body is serialised again on every call to getBody, and a null body sends none.
        return body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Missing data is treated as empty text, which parseJson turns into null rather than a
            // failure.
            String json = response.data == null ? ""
                    : new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Cache headers are still parsed, but setShouldCache(false) keeps the entry out of the
            // disk cache.
            return Response.success(parseJson(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // Only encoding and Gson errors become a ParseError; any other exception from a
            // subclass's parseJson is not caught here.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Turns the answer's text into the response object; a Void request or an empty answer gives
     * null.
     */
    protected T parseJson(String json) {
        // An empty answer or a Void request delivers null to the listener, so listeners must
        // accept null.
        if (responseClass == null || responseClass == Void.class || json.trim().isEmpty()) {
            return null;
        }
        // Keys absent from the JSON leave the matching fields null, 0 or false, and unknown keys
        // are ignored.
        return GSON.fromJson(json, responseClass);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors that carry no networkResponse skip this check; only the update-required status
        // reaches the callback.
        if (error.networkResponse != null && error.networkResponse.statusCode == NetworkConstants.STATUS_UPDATE_REQUIRED) {
            MenuCoreModule core = MenuCoreModule.get();
            ForceUpdateCallback forceUpdateCallback = core != null ? core.getForceUpdateCallback() : null;
            if (forceUpdateCallback != null) {
                forceUpdateCallback.showForceUpdate();
            }
        }
        // The error listener still runs after the callback, so a caller sees both the update
        // prompt and its own error.
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the result silently; GetStringResourcesRequest accepts a null
        // listener.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
