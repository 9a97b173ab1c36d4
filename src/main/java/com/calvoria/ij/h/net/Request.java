/*
 * Builds a URL from a base address plus encoded query parameters and sends it over
 * HttpURLConnection with optional headers and a UTF-8 POST body. The status, message and body come
 * back as a Response. A Builder collects the settings and newRequest pairs it with an optional
 * callback; execute blocks the caller, while executeAsync runs execute on a new thread and hands
 * the outcome to the callback.
 */
package com.calvoria.ij.h.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的简单请求。params 放进查询串（URL 编码），string 正文原样发送（仅 POST）。
 */
public class Request {
    /**
     * Applies separately to connecting and to each read, so a slow but steady response can take
     * longer than this in total.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private final Builder builder;
    private final HttpCallback callback;

    private Request(Builder builder, HttpCallback callback) {
        this.builder = builder;
        this.callback = callback;
    }

    /**
     * With no callback, executeAsync still sends the request but drops both the result and any
     * error.
     */
    public static Request newRequest(Builder builder) {
        return new Request(builder, null);
    }

    public static Request newRequest(Builder builder, HttpCallback callback) {
        return new Request(builder, callback);
    }

    /**
     * 在当前线程上发出请求并等待应答；任何状态码都返回 Response，连接失败时抛出 IOException。
     */
    public Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setRequestMethod(builder.method.name());
            // Headers go out in the order first added; adding a name twice keeps its first
            // position with the last value.
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body set on a GET is ignored. Fixed-length streaming sends a Content-Length of the
            // UTF-8 byte count.
            if (builder.method == HttpMethod.POST && builder.body != null) {
                byte[] data = builder.body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from getErrorStream, because getInputStream
            // throws for them; a null error stream becomes an empty body in read.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, connection.getResponseMessage(), read(in));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 在后台线程上发出请求，结果交给回调的 onComplete 或 onError。
     */
    public void executeAsync() {
        // A new thread named ij-http for each call. An exception thrown by onComplete is not
        // passed to onError and ends the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        }, "ij-http").start();
    }

    /**
     * Example: url "/p" with params (k, "a b") and (x, null) gives "/p?k=a+b&x="; if the url
     * already holds '?', the first pair starts with '&'. A null value becomes empty, while a null
     * name throws.
     */
    private String fullUrl() throws IOException {
        StringBuilder url = new StringBuilder(builder.url);
        char separator = builder.url.indexOf('?') < 0 ? '?' : '&';
        for (String[] param : builder.params) {
            url.append(separator)
                    .append(URLEncoder.encode(param[0], "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * Collects all bytes before decoding, so a UTF-8 character split across two 4096-byte reads
     * still decodes; the stream is closed either way.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Setters return this for chaining. With the default empty url, execute fails with a
     * MalformedURLException; the default method is GET.
     */
    public static class Builder {
        private String url = "";
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private final List<String[]> params = new ArrayList<String[]>();
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder headers(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Parameters are kept in order as name-value pairs, so a repeated name is sent more than
         * once, unlike a repeated header.
         */
        public Builder params(String name, String value) {
            params.add(new String[]{name, value});
            return this;
        }

        /**
         * Sent only when the method is POST.
         */
        public Builder string(String body) {
            this.body = body;
            return this;
        }
    }
}
