package com.pelveren.android.base.net;

/**
 * A finished HTTP exchange; toString() gives the body text.
 */
public class Response {
    private final int code;
    private final String body;

    Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return body;
    }
}
