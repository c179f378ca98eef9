/*
 * Collects headers for a GET to one URL and hands them to XHttp.execute without a body.
 */
package com.pelveren.android.base.net;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * A GET request; build() runs it when subscribed.
 */
public class Get {
    private final XHttp http;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    Get(XHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    /**
     * A null map is ignored, and a repeated key overwrites the earlier value.
     */
    public Get header(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public Observable<Response> build() {
        // fromCallable defers the call, so each subscription sends a new request and a thrown
        // IOException reaches onError.
        return Observable.fromCallable(() -> http.execute("GET", url, headers, null));
    }
}
