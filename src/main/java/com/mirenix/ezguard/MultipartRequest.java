/*
 * A Volley request that hands the raw NetworkResponse (status, headers and body) to the listener
 * without parsing the body. Cache metadata is taken from the response headers.
 */
package com.mirenix.ezguard;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

class MultipartRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;
    MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                     Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Errors go straight to the stored error listener.
     */
    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any failure while parsing the cache headers becomes a ParseError, which is passed to
            // deliverError.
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
