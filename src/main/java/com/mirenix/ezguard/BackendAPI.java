/*
 * Sends JSON, download and multipart upload requests to the backend root URL through one Volley
 * queue. Each request gets a random 8-character tag for logging, a retry policy built from the
 * current parameters, caching turned off, and one error listener that sorts failures by Volley
 * error type. Headers are built by getDefaultHeaders when Volley sends the request, reading the
 * tokens and unsent-report count from shared preferences, unless unsentReportsHeaderValue
 * overrides that count. destroyRequestsQueue stops and cancels everything and nulls the queue,
 * after which new requests are dropped. Only addRequestToQueue raises requestsQueueSize; callers
 * lower it through decreaseRequestsQueueSize.
 */
package com.mirenix.ezguard;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendAPI {

    public static final int REQUEST_ERROR_NO_CONNECTION = 1;
    public static final int REQUEST_ERROR_TIMEOUT = 2;
    public static final int REQUEST_ERROR_SERVER = 3;
    public static final int REQUEST_ERROR_CLIENT = 4;
    /**
     * Requests added minus calls to decreaseRequestsQueueSize; read and written only inside
     * synchronized methods.
     */
    private int requestsQueueSize = 0;
    public RequestQueue queue;
    /**
     * When non-null it replaces the count stored under UNSENT_REPORTS_COUNT in every header built
     * afterwards; volatile because headers are built on Volley's network threads.
     */
    public volatile Integer unsentReportsHeaderValue = null;

    /**
     * With Volley's DefaultRetryPolicy each retry adds timeout times multiplier, so the attempts
     * wait 5000, then 7500, then 11250 ms before giving up after 2 retries.
     */
    private int initialTimeoutMs = 5000;
    private int maxNumRetries = 2;
    private float backoffMultiplier = 0.5f;

    private SharedPreferences sharedPref;
    private Context parentContext;

    /**
     * VolleyLog.DEBUG is a static flag, so turning it off here affects every Volley queue in the
     * process; the context is kept for the device model in headers.
     */
    public BackendAPI(Context context) {
        sharedPref = context.getSharedPreferences(
                Constants.PREFS_FILE, Context.MODE_PRIVATE);
        queue = Volley.newRequestQueue(context);
        VolleyLog.DEBUG = false;
        parentContext = context;
    }

    /**
     * Once destroyRequestsQueue has nulled the queue, a request is neither queued nor counted, and
     * none of its listeners is ever called.
     */
    private synchronized void addRequestToQueue(Request request) {
        if (queue != null) {
            queue.add(request);
            requestsQueueSize++;
        }
    }

    /**
     * Subclasses are tested most specific first. ClientError extends ServerError and
     * NoConnectionError extends NetworkError, so reordering would send them to the wrong listener.
     * Errors without an HTTP response pass a null status code. A null listener means the error is
     * only logged, and any other error type is logged and goes to the network error listener.
     */
    private Response.ErrorListener getCombinedErrorListener(
            final RequestErrorListener authFailureListener,
            final RequestErrorListener clientErrorListener,
            final RequestErrorListener serverErrorListener,
            final RequestErrorListener noConnectionErrorListener,
            final RequestErrorListener timeoutErrorListener,
            final RequestErrorListener networkErrorListener,
            final RequestErrorListener parseErrorListener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Integer statusCode;
                // Volley raises AuthFailureError for 401 and 403 responses, so those reach
                // authFailureListener instead of clientErrorListener.
                if (error instanceof AuthFailureError) {
                    statusCode = error.networkResponse.statusCode;
                    logResponseError(statusCode, error);
                    if (authFailureListener == null) return;
                    authFailureListener.onError(error, statusCode);
                } else if (error instanceof ClientError) {
                    statusCode = error.networkResponse.statusCode;
                    logResponseError(statusCode, error);
                    if (clientErrorListener == null) return;
                    clientErrorListener.onError(error, statusCode);
                } else if (error instanceof ServerError) {
                    statusCode = error.networkResponse.statusCode;
                    logResponseError(statusCode, error);
                    if (serverErrorListener == null) return;
                    serverErrorListener.onError(error, statusCode);
                } else if (error instanceof NoConnectionError) {
                    statusCode = null;
                    logResponseError(statusCode, error);
                    if (noConnectionErrorListener == null) return;
                    noConnectionErrorListener.onError(error, statusCode);
                } else if (error instanceof TimeoutError) {
                    statusCode = null;
                    logResponseError(statusCode, error);
                    if (timeoutErrorListener == null) return;
                    timeoutErrorListener.onError(error, statusCode);
                } else if (error instanceof NetworkError) {
                    statusCode = null;
                    logResponseError(statusCode, error);
                    if (networkErrorListener == null) return;
                    networkErrorListener.onError(error, statusCode);
                } else if (error instanceof ParseError) {
                    statusCode = null;
                    logResponseError(statusCode, error);
                    if (parseErrorListener == null) return;
                    parseErrorListener.onError(error, statusCode);
                } else {
                    statusCode = null;
                    logResponseError(statusCode, error);
                    if (networkErrorListener == null) return;
                    networkErrorListener.onError(error, statusCode);
                }
            }
        };
    }

    /**
     * Static so the header set can be built without an instance. The X-ClientDetails value is
     * semicolon-separated key=value pairs; the unsent-reports count comes from the passed override
     * if set, else from preferences with 0 as default. When authentication is asked for, a missing
     * or empty stored token throws noAuthTokenException, and since this runs inside getHeaders it
     * is thrown while Volley sends the request, not when it is queued.
     */
    public static Map<String, String> getDefaultHeaders(
            boolean useAuthenticationHeader,
            SharedPreferences sharedPref,
            Context parentContext,
            Integer unsentReportsHeaderValue) {
        HashMap<String, String> headers = new HashMap<>();
        // Pins version 2.0 of the backend's vendor JSON media type for every request.
        headers.put("Accept", "application/vnd.mirenix.ezclient+json;version=2.0");
        headers.put("X-ClientDetails", String.format(
                "ezclient-version=%s;device-platform=Android;device-os-version=%s;" +
                        "device-model=%s;unsent-reports=%s;push-token=%s;device-timezone=%s",
                DeviceInfo.getAppVersion(),
                DeviceInfo.getOSVersion(),
                DeviceInfo.getDeviceModel(parentContext),
                unsentReportsHeaderValue != null ?
                        unsentReportsHeaderValue : sharedPref.getInt(Constants.UNSENT_REPORTS_COUNT, 0),
                sharedPref.getString(Constants.FIREBASE_TOKEN, ""),
                DeviceInfo.getTimeZone()));
        if (useAuthenticationHeader) {
            String authToken = sharedPref.getString(Constants.AUTH_TOKEN_PREF_KEY, "");
            if (authToken.equals("")) {
                throw new noAuthTokenException();
            }
            headers.put("Authorization", "Token " + authToken);
        }
        return headers;
    }

    /**
     * The request is passed in only so the retry log line can show its tag.
     */
    private DefaultRetryPolicy getRetryPolicy(Request request) {
        return new DefaultRetryPolicy(
                initialTimeoutMs, maxNumRetries, backoffMultiplier) {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // super.retry throws once no attempts remain, so the log line below runs only for
                // retries that really happen.
                super.retry(error);
                Helpers.EZLog.log(null, "req.rtry",
                        String.format("'Tag': '%s'",
                                request.getTag()));
            }
        };
    }

    /**
     * Status code is null for errors that carried no HTTP response.
     */
    private void logResponseError(Integer statusCode, VolleyError error) {
        Helpers.EZLog.log("bAPI", "apiReq.resErr", String.format(
                "'statCod': '%s', 'err': '%s', errMsg: '%s'",
                statusCode,
                error.getClass(),
                error.getMessage()));
    }

    /**
     * Nothing in this class calls this on completion; each caller must call it once per finished
     * request to keep the count right.
     */
    public synchronized void decreaseRequestsQueueSize() {
        requestsQueueSize--;
    }

    /**
     * Stopping first keeps the dispatchers from starting more work; the filter returns true for
     * every request, so all are cancelled and each tag is logged. The queue is not rebuilt here,
     * so later sends on this instance are dropped.
     */
    public void destroyRequestsQueue(final String tag) {
        Helpers.EZLog.log(tag, "api.desReqQ");
        queue.stop();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Helpers.EZLog.log(tag, "api.reqCanc", String.format(
                        "'tag': '%s'",
                        request.getTag()));
                return true;
            }
        });
        queue = null;
        unsentReportsHeaderValue = null;
    }

    public synchronized int getRequestsQueueSize() {
        return requestsQueueSize;
    }

    /**
     * The listener receives the raw NetworkResponse, status, headers and bytes, with no parsing.
     */
    public void sendDownloadRequest(
            final int method,
            final String endPoint,
            final Boolean useAuthenticationHeaders,
            Response.Listener<NetworkResponse> responseListener,
            final RequestErrorListener authErrorListener,
            final RequestErrorListener clientErrorListener,
            final RequestErrorListener serverErrorListener,
            final RequestErrorListener noConnectionErrorListener,
            final RequestErrorListener timeoutErrorListener,
            final RequestErrorListener networkErrorListener,
            final RequestErrorListener parseErrorListener) {
        // One tag links the queueing, retry and cancellation log lines of a request.
        String tag = Helpers.EZLog.getRandom8CharsHash();
        Helpers.EZLog.log("bAPI", "api.dlReq",
                String.format("'tag': '%s', 'endpnt': '%s'", tag, endPoint));
        Request request = new DownloadRequest(
                method,
                Helpers.getBackendAPIRootUrl() + endPoint,
                responseListener,
                getCombinedErrorListener(
                        authErrorListener,
                        clientErrorListener,
                        serverErrorListener,
                        noConnectionErrorListener,
                        timeoutErrorListener,
                        networkErrorListener,
                        parseErrorListener)) {
            @Override
            public Map<String, String> getHeaders() {
                return getDefaultHeaders(
                        useAuthenticationHeaders,
                        sharedPref,
                        parentContext,
                        unsentReportsHeaderValue);
            }
        };
        request.setTag(tag);
        request.setRetryPolicy(getRetryPolicy(request));
        // Caching is off for every request sent by this class.
        request.setShouldCache(false);
        addRequestToQueue(request);
    }

    /**
     * The whole file is read into memory before anything is queued; a read failure is logged and
     * rethrown as a new IOException, and then no request is queued.
     */
    public void sendMultipartRequest(
            String endPoint,
            String filePath,
            Response.Listener<NetworkResponse> responseListener,
            final RequestErrorListener authErrorListener,
            final RequestErrorListener clientErrorListener,
            final RequestErrorListener serverErrorListener,
            final RequestErrorListener noConnectionErrorListener,
            final RequestErrorListener timeoutErrorListener,
            final RequestErrorListener networkErrorListener,
            final RequestErrorListener parseErrorListener)
            throws IOException {
        String tag = Helpers.EZLog.getRandom8CharsHash();
        Helpers.EZLog.log("bAPI", "api.mltPrtReq",
                String.format("'tag': '%s', 'endPnt': '%s'", tag, endPoint));
        // The boundary is built once from the current time in milliseconds, and that same string
        // is used in both the body and the content type.
        final String boundaryStr = "EZGuardMobile-" + System.currentTimeMillis();

        // Only the last path segment is sent, e.g. a path ending in report.zip gives
        // filename="report.zip" in the part header.
        final String fileName = FilenameUtils.getName(filePath);
        byte[] buffer;
        try {
            buffer = FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            Helpers.EZLog.log("bAPI", "api.mltPrtReq.fErr", String.format(
                    "'fPth': '%s', 'errMsg': '%s'", filePath, e.getMessage()));
            throw new IOException(e);
        }
        final byte[] fileBuff = buffer;
        Request request = new MultipartRequest(
                Request.Method.POST,
                Helpers.getBackendAPIRootUrl() + endPoint,
                responseListener,
                getCombinedErrorListener(
                        authErrorListener,
                        clientErrorListener,
                        serverErrorListener,
                        noConnectionErrorListener,
                        timeoutErrorListener,
                        networkErrorListener,
                        parseErrorListener)) {
            @Override
            public byte[] getBody() {
                ByteArrayOutputStream byteArrayOutStream = new
                        ByteArrayOutputStream();
                DataOutputStream dataOutStream = new
                        DataOutputStream(byteArrayOutStream);
                try {
                    // Body layout: opening boundary line, part header, blank line, file bytes,
                    // CRLF, then the closing boundary ending in two dashes.
                    dataOutStream.writeBytes("--" + boundaryStr + "\r\n");
                    dataOutStream.writeBytes("Content-Disposition: form-data; " +
                            "name=\"file\"; filename=\"" + fileName + "\"" + "\r\n");
                    dataOutStream.writeBytes("\r\n");

                    ByteArrayInputStream byteArrayInStream =
                            new ByteArrayInputStream(fileBuff);
                    int bytesAvailable = byteArrayInStream.available();
                    // Bytes are copied in chunks of at most 1 MiB: a 2.5 MiB file goes out as 1
                    // MiB, 1 MiB and 0.5 MiB, then read returns no bytes and the loop ends; an
                    // empty file gives a part with no content.
                    int maxBufferSize = 1024 * 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = byteArrayInStream.read(
                            buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        dataOutStream.write(buffer, 0, bufferSize);
                        bytesAvailable = byteArrayInStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = byteArrayInStream.read(
                                buffer, 0, bufferSize);
                    }

                    dataOutStream.writeBytes("\r\n");
                    dataOutStream.writeBytes("--" + boundaryStr + "--" + "\r\n");

                    return byteArrayOutStream.toByteArray();
                } catch (Exception e) {
                    Sentry.captureException(e);
                    return fileBuff;
                }
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundaryStr;
            }

            // Always authenticated, so a missing token throws from here when the request is sent.
            @Override
            public Map<String, String> getHeaders() {
                return getDefaultHeaders(
                        true,
                        sharedPref,
                        parentContext,
                        unsentReportsHeaderValue);
            }
        };
        request.setTag(tag);
        request.setRetryPolicy(getRetryPolicy(request));
        request.setShouldCache(false);
        addRequestToQueue(request);
    }

    /**
     * Adds a JSON request to the current volley request queue.
     * When cacheResponse is set, the MD5 hash of every modified response is saved
     * to the shared preferences. notModifiedRunnable is run when the response
     * is marked as not modified.
     */
    public void sendRequest(
            final int method,
            final String endPoint,
            final Boolean useAuthenticationHeaders,
            final boolean cacheResponse,
            final JSONObject requestBody,
            Response.Listener<JSONObject> responseListener,
            final RequestErrorListener authErrorListener,
            final RequestErrorListener clientErrorListener,
            final RequestErrorListener serverErrorListener,
            final RequestErrorListener noConnectionErrorListener,
            final RequestErrorListener timeoutErrorListener,
            final RequestErrorListener networkErrorListener,
            final RequestErrorListener parseErrorListener,
            final Runnable notModifiedRunnable) {
        final String tag = Helpers.EZLog.getRandom8CharsHash();
        Helpers.EZLog.log("bAPI", "api.jReq",
                String.format("'Tag': '%s', 'endPnt': '%s'", tag, endPoint));
        Request request = new JsonObjectRequest(
                method,
                Helpers.getBackendAPIRootUrl() + endPoint,
                requestBody,
                responseListener,
                getCombinedErrorListener(
                        authErrorListener,
                        clientErrorListener,
                        serverErrorListener,
                        noConnectionErrorListener,
                        timeoutErrorListener,
                        networkErrorListener,
                        parseErrorListener)) {

            // Captures the cacheResponse flag for use in parseNetworkResponse.
            private boolean usesMd5Hash = cacheResponse;

            @Override
            public Map<String, String> getHeaders() {
                return getDefaultHeaders(
                        useAuthenticationHeaders,
                        sharedPref,
                        parentContext,
                        unsentReportsHeaderValue);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // notModified marks a 304 reply; the runnable runs on Volley's network thread
                // during parsing, before any listener, and parsing still goes on.
                if (response.notModified && notModifiedRunnable != null) {
                    Helpers.EZLog.log("bAPI", "api.jReq.resNotMfd", String.format(
                            "'Tag': '%s'", tag));
                    notModifiedRunnable.run();
                }

                try {
                    String strRes = "{}";
                    if (response.data != null) {
                        // A zero-length body keeps the "{}" default, so an empty reply parses as
                        // an empty JSON object.
                        if (response.data.length != 0) {
                            strRes = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        }
                        // If cached network response
                        if (usesMd5Hash && !response.notModified) {
                            // Save response MD5 hash
                            String md5Hash = Helpers.getMD5Hash(strRes);
                            // Every caching request writes this one key, so the hash of the last
                            // modified response wins; an empty body hashes the string "{}".
                            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                            sharedPrefEditor.putString(Constants.APP_CONFIG_MD5_HASH, md5Hash);
                            sharedPrefEditor.apply();
                            Helpers.EZLog.log("bAPI", "api.jReq.resDatHsd", String.format(
                                    "'Tag': '%s', 'hash': '%s'", tag, md5Hash));
                        }
                        return Response.success(
                                new JSONObject(strRes),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.success(
                                new JSONObject(strRes),
                                HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException | JSONException je) {
                    // Charset or JSON failures become a ParseError, which the combined listener
                    // hands to parseErrorListener.
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setTag(tag);
        request.setRetryPolicy(getRetryPolicy(request));
        request.setShouldCache(false); // Always ask Volley to exclude my request from the cache.
        addRequestToQueue(request);
    }

    /**
     * The values are read when each request is built, so requests already queued keep their old
     * policy.
     */
    public void setRetryPolicyParameters(
            int initialTimeoutMs,
            int maxNumRetries,
            float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * statusCode is null for errors that carried no HTTP response.
     */
    public interface RequestErrorListener {
        void onError(VolleyError error, Integer statusCode);
    }

    /**
     * Unchecked so it can be thrown from getHeaders overrides without being declared.
     */
    public static class noAuthTokenException extends RuntimeException {
        noAuthTokenException() {
            super("Trying to perform authenticated request without token");
        }
    }
}
