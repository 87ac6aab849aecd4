/*
 * Delivers the response as a byte array, leaving decoding and saving to the listener.
 */
package com.app.saysoapp.Common;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request that hands back the raw response body, for downloading files.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(method, mUrl, errorListener);
        // Caching is off, so every request goes to the network, and a large file is not also kept
        // in Volley's disk cache.
        setShouldCache(false);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this on the main thread with the bytes from parseNetworkResponse.
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is handed on as is, with no charset decoding. Cache headers are still parsed,
        // but the caching turned off above makes them unused.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
