/*
 * Holds two parsed OkHttp media types for JSON and form-encoded request bodies.
 */
package io.ralbetia.api

import okhttp3.MediaType

/**
 * Nullable because MediaType.parse returns null for unparseable strings.
 */
enum class HTTPHeaderContentType(val value: MediaType?) {
    JSON_CHARSET_UTF8(MediaType.parse("application/json; charset=utf-8")),
    X_WWW_FORM_URL_ENCODED(MediaType.parse("application/x-www-form-urlencoded"));
}
