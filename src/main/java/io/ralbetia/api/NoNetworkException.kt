package io.ralbetia.api

/** A failed call's message and status code, thrown where a result stands for a failed request. */
class NoNetworkException(message: String, val code: Int) : Exception(message)
