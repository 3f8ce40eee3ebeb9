/*
 * Models a client server whose URL puts the environment's value before the domain as a subdomain.
 */
package io.ralbetia.models.frontend.server

class PClientServer(
    override val name: String,
    val domain: String,
    val environment: Environment
): PServer {

    enum class Environment(val value: String) {
        DEBUG("test"),
        TRAINING("training"),
        PRODUCTION("start")
    }

    override val URL get() = "https://${environment.value}.$domain"
}
