// Stand-in for OkGo 3's model.Response: the converted body with the answer's HTTP code and message
// (code -1 and the failure's message when no answer came).
package com.lzy.okgo.model;

/**
 * Lacks OkGo's getException, headers and isSuccessful.
 */
public class Response<T> {
    private final T body;
    private final int code;
    private final String message;

    public Response(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
