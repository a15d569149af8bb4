// Stand-in for OkGo 3.x's request base: url, tag and params, executed on OkHttp with callbacks posted to the main Looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected Object tag;
    /** Form params, sent as strings; a later value for a key replaces the earlier one. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, File> files = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** A null value is left out of the request. */
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return self();
    }

    public R params(String key, File file) {
        if (file != null) {
            files.put(key, file);
        }
        return self();
    }

    /** The OkHttp request for this url, params and tag. */
    protected abstract okhttp3.Request buildRequest();

    public R execute(final AbsCallback<T> callback) {
        callback.onStart();
        okhttp3.Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(e, -1));
            return self();
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(e, -1));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    // Any non-2xx code goes to onError here, while real OkGo 3 hands codes other
                    // than 404 and 5xx to convertResponse.
                    if (response.isSuccessful()) {
                        result = Response.success(callback.convertResponse(response), response.code());
                    } else {
                        result = Response.error(new IOException("HTTP " + response.code() + " " + url),
                                response.code());
                    }
                } catch (Throwable t) {
                    result = Response.error(t, response.code());
                } finally {
                    response.close();
                }
                deliver(callback, result);
            }
        });
        return self();
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Response<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            }
        });
    }
}
