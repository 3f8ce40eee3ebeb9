/*
 * URL mirrors url, and as data objects two servers with equal name and url compare equal.
 */
package io.ralbetia.models.frontend.server

/**
 * A server entered by hand in the server settings; stored with Gson as name and url.
 */
data class PCustomServer(override val name: String, override val url: String) : PServer {
    override val URL get() = url
}
