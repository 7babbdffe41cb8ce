/*
 * Volley request that hands the raw NetworkResponse, status, headers and bytes, to its listener
 * without parsing, leaving interpretation to the caller. BackendAPI.sendDownloadRequest subclasses
 * it to add its headers.
 */
package com.mirenix.ezguard;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

class DownloadRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;

    DownloadRequest(int method, String url,
                    Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Calls the stored error listener directly, which is BackendAPI's combined listener when
        // sent from there.
        mErrorListener.onErrorResponse(error);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache headers are parsed only to satisfy Volley's success signature; any
            // exception there becomes a ParseError delivered through deliverError.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
