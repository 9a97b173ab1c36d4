/*
 * name() is passed as is to HttpURLConnection.setRequestMethod; only POST sends a body.
 */
package com.calvoria.ij.h.net;

public enum HttpMethod {
    GET,
    POST
}
