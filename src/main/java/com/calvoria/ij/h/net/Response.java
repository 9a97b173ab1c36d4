/*
 * Immutable result of Request.execute: status code, status message and the UTF-8 body, which is
 * empty when the server gave no stream. toString prints the whole body.
 */
package com.calvoria.ij.h.net;

/**
 * HTTP 应答：状态码、状态信息和按 UTF-8 读出的正文。
 */
public class Response {
    private final int code;
    private final String message;
    private final String body;

    public Response(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", body=" + body + "}";
    }
}
