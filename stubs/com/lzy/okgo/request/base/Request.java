// Stand-in for OkGo 3's Request: builds the okhttp3 call (url with the params in its query, headers,
// tag) and runs it. execute(callback) runs it on okhttp's threads and hands each callback to the main
// looper: onStart, then onSuccess (a 2xx answer) or onError, then onFinish.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /**
     * One client with okhttp's defaults, unlike OkGo, which uses the client given through its
     * init.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private Object tag;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A null value (no token yet) sends no header. */
    public R headers(String key, String value) {
        if (value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    /** A key given again replaces its value. */
    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so a key always gets one value; OkGo adds a second value when it
        // is false.
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    /** The POST body; null makes a GET. */
    protected RequestBody body() {
        return null;
    }

    private Call call() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        RequestBody body = body();
        return client.newCall(new okhttp3.Request.Builder().url(query.build()).headers(headers.build()).tag(tag)
                .method(body == null ? "GET" : "POST", body).build());
    }

    public Response execute() throws IOException {
        return call().execute();
    }

    public void execute(AbsCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(new com.lzy.okgo.model.Response<>(null, -1, e.getMessage()), false);
            }

            @Override
            public void onResponse(Call call, Response raw) {
                try (Response response = raw) {
                    boolean success = response.isSuccessful();
                    finish(new com.lzy.okgo.model.Response<>(success ? callback.convertResponse(response) : null,
                            response.code(), response.message()), success);
                } catch (Throwable e) {
                    finish(new com.lzy.okgo.model.Response<>(null, raw.code(), e.getMessage()), false);
                }
            }

            private void finish(com.lzy.okgo.model.Response<T> response, boolean success) {
                main.post(() -> {
                    if (success) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
