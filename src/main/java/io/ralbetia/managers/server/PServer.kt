/*
 * Holds a server domain that callers can replace at runtime.
 */
package io.ralbetia.managers.server

class PServer(var domain: String)
