// Stand-in for OkGo 3's BodyRequest: a POST whose body is the JSON given to upJson (empty if none).
package com.lzy.okgo.request.base;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private String json;

    public BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    @Override
    protected RequestBody body() {
        // Params stay in the query; OkGo posts them as a form.
        return json == null ? RequestBody.create(null, new byte[0])
                : RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
    }
}
