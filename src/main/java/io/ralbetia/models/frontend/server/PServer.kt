/*
 * Declares a named server; url simply returns URL.
 */
package io.ralbetia.models.frontend.server

interface PServer {
    val name: String
    val URL: String
    val url: String get() = URL
}
