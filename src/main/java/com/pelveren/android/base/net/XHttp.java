/*
 * Builder settings become a semaphore that caps concurrent requests and one timeout used for both
 * connecting and reading. Get and Post carry method, URL, headers and body into execute. execute
 * runs on the subscribing thread: it waits for a permit, sends the request, checks the status,
 * reads the whole body as UTF-8 and then returns the permit.
 */
package com.pelveren.android.base.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Small HTTP client on HttpURLConnection. Requests run on the subscribing thread; a status outside
 * 2xx or an IO failure is emitted as an error.
 */
public class XHttp {
    private final Semaphore slots;
    private final int timeoutMillis;

    private XHttp(Builder builder) {
        // Keeps at least one permit, so maxRequests of 0 or less still lets requests run one at a
        // time.
        slots = new Semaphore(Math.max(1, builder.maxRequests));
        // The default 10 seconds becomes 10000 ms. The int cast limits how large a timeout can be
        // set.
        timeoutMillis = (int) (builder.connectTimeoutSeconds * 1000);
    }

    public Get get(String url) {
        return new Get(this, url);
    }

    public Post post(String url) {
        return new Post(this, url);
    }

    Response execute(String method, String url, Map<String, String> headers, String body) throws IOException, InterruptedException {
        // Blocks the calling thread until a permit is free. It sits before the try, so an
        // interrupt here leaves the finally block, and its release, unreached.
        slots.acquire();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // With a known length the body is sent with a Content-Length header instead of
                // being buffered first.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, becomes an IOException naming the
            // method and URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + method + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new Response(read(in));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Releasing in finally gives the permit back on success, HTTP error or IO failure.
            slots.release();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decodes only once all bytes are read, so a multi-byte UTF-8 character split across
        // buffer reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static class Builder {
        private int maxRequests = 5;
        private long connectTimeoutSeconds = 10;

        public Builder maxRequests(int maxRequests) {
            this.maxRequests = maxRequests;
            return this;
        }

        public Builder connectTimeout(long seconds) {
            this.connectTimeoutSeconds = seconds;
            return this;
        }

        public XHttp build() {
            return new XHttp(this);
        }
    }
}
