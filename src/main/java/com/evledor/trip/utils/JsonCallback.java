package com.evledor.trip.utils;

import android.content.Context;

/**
 * HttpCallback under the name the upload and report screens use; T is read the same way.
 */
public class JsonCallback<T> extends HttpCallback<T> {

    public JsonCallback(Context context) {
        super(context);
    }
}
