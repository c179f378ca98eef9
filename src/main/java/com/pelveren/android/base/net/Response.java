package com.pelveren.android.base.net;

/**
 * A finished HTTP exchange; toString() gives the body text.
 */
public class Response {
    private final String body;

    Response(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }
}
