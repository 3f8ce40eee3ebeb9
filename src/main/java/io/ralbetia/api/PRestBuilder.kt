/*
 * Builds and sends HTTP requests through one shared OkHttp client. Every overload ends in the
 * builder-taking initCall with a Callback. The map-based overload first adds the headers to a
 * fresh builder and falls back to the JSON content type. The lambda overload wraps its two
 * functions in a Callback. That last initCall moves the parameters into the query or the body,
 * then sends the request asynchronously on a client copy that carries the call's timeout.
 */
package io.ralbetia.api

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The HTTP layer over OkHttp 3: builds the request for a verb, sends the parameters as the query of
 * a GET or as the body (JSON or form-encoded) of the other verbs, and enqueues it with the given
 * timeout (ms). The callback runs on OkHttp's thread.
 */
object PRestBuilder {

    enum class HTTPVerb { GET, POST, PATCH, DELETE }

    // One client, so every call shares its connection pool and threads; each call sets its timeouts
    private val client = OkHttpClient()

    /**
     * url must parse as an HTTP or HTTPS URL, or Request.Builder.url throws
     * IllegalArgumentException.
     */
    fun initCall(callType: HTTPVerb, url: String, params: Map<String, Any?>?, headers: Map<String, String>?,
                 contentType: HTTPHeaderContentType? = null, timeout: Long, callback: Callback) {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        initCall(callType, contentType ?: HTTPHeaderContentType.JSON_CHARSET_UTF8, builder, params, timeout, callback)
    }

    fun initCall(callType: HTTPVerb, builder: Request.Builder, params: Map<String, Any?>?, timeout: Long, callback: Callback) =
        initCall(callType, HTTPHeaderContentType.JSON_CHARSET_UTF8, builder, params, timeout, callback)

    fun initCall(callType: HTTPVerb, contentType: HTTPHeaderContentType, builder: Request.Builder,
                 params: Map<String, Any?>?, timeout: Long,
                 success: (Call, Response) -> Unit, failure: (Call, IOException) -> Unit) =
        initCall(callType, contentType, builder, params, timeout, object : Callback {
            override fun onResponse(call: Call, response: Response) = success(call, response)
            override fun onFailure(call: Call, e: IOException) = failure(call, e)
        })

    /**
     * The builder must already hold a URL, because both the GET branch and the final build read
     * it.
     */
    fun initCall(callType: HTTPVerb, contentType: HTTPHeaderContentType, builder: Request.Builder,
                 params: Map<String, Any?>?, timeout: Long, callback: Callback) {
        if (callType == HTTPVerb.GET) {
            if (!params.isNullOrEmpty()) {
                val url = builder.build().url().newBuilder()
                // Null values are dropped and the rest are stringified: page=2 and q=null on
                // /rides give /rides?page=2.
                params.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value.toString()) }
                builder.url(url.build())
            }
            builder.get()
        } else {
            // The other verbs always carry a body, so null params send an empty JSON object or an
            // empty form.
            builder.method(callType.name, body(contentType, params ?: emptyMap()))
        }
        // One millisecond timeout covers connect, read and write, and 0 means none; newBuilder
        // keeps the shared pool and dispatcher.
        client.newBuilder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()
            .newCall(builder.build())
            .enqueue(callback)
    }

    private fun body(contentType: HTTPHeaderContentType, params: Map<String, Any?>): RequestBody =
        if (contentType == HTTPHeaderContentType.X_WWW_FORM_URL_ENCODED) {
            // Form fields skip null values; any other content type gets the JSON text of the whole
            // map.
            FormBody.Builder().apply {
                params.forEach { (key, value) -> if (value != null) add(key, value.toString()) }
            }.build()
        } else {
            RequestBody.create(contentType.value, JSONObject(params).toString())
        }
}
