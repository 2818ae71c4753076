// Stand-in for OkGo 3's AbsCallback: what a request calls back, on the main looper; convertResponse
// turns the answer into the body on okhttp's thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /**
     * Does nothing here, where OkGo's AbsCallback logs the response's exception.
     */
    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    public void onFinish() {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
