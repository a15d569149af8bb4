// Stand-in for OkGo 3.x's AbsCallback: the hooks a request calls, in order onStart, convertResponse, onSuccess or onError, onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Called on the thread that calls execute, before the request is sent. */
    public void onStart() {
    }

    /** Called on an OkHttp worker thread with a 2xx response; a throw ends in onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** Called on the main thread. */
    public abstract void onSuccess(Response<T> response);

    /** Called on the main thread on a network failure, a non-2xx code or a convert failure. */
    public void onError(Response<T> response) {
    }

    /** Called on the main thread after onSuccess or onError. */
    public void onFinish() {
    }
}
