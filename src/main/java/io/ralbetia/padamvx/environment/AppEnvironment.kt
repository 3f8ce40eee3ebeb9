/*
 * Maps a build environment identifier to one of three enum values and translates each into the
 * server-side environment, with RELEASE mapping to PRODUCTION.
 */
package io.ralbetia.padamvx.environment

import io.ralbetia.models.frontend.server.PClientServer

enum class AppEnvironment(val id: String) {
    DEBUG("debug"),
    TRAINING("training"),
    RELEASE("release")
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive; any other string throws.
         */
        fun create(env: String) = when (env) {
            DEBUG.id -> DEBUG
            TRAINING.id -> TRAINING
            RELEASE.id -> RELEASE
            else -> throw Exception("Unsupported environment $env")
        }
    }

    fun getServerEnvironment() = when (this) {
        DEBUG -> PClientServer.Environment.DEBUG
        TRAINING -> PClientServer.Environment.TRAINING
        RELEASE -> PClientServer.Environment.PRODUCTION
    }
}
