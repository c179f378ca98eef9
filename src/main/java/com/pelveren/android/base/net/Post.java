/*
 * Collects a JSON body and headers for a POST and hands them to XHttp.execute when subscribed.
 */
package com.pelveren.android.base.net;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * A POST request with a JSON body; build() runs it when subscribed.
 */
public class Post {
    private final XHttp http;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Starts as "" rather than null, so a POST without json() still writes a zero-length body.
     */
    private String body = "";

    Post(XHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    public Post json(String json) {
        body = json;
        // The header is set only through json(), and json(null) leaves the body null so no body is
        // written.
        headers.put("Content-Type", "application/json; charset=utf-8");
        return this;
    }

    public Observable<Response> build() {
        return Observable.fromCallable(() -> http.execute("POST", url, headers, body));
    }
}
