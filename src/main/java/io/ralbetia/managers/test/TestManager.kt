/*
 * Carries state for instrumented tests: an Espresso counting idling resource that tracks pending
 * async calls, an async-error flag, and preset user and ride-request values. Counting happens only
 * while isTestable is true, and each increment clears the error flag.
 */
package io.ralbetia.managers.test

import androidx.test.espresso.idling.CountingIdlingResource

class TestManager {
    private val RESOURCE = "GLOBAL"
    @JvmField
    val asyncCallCounter = CountingIdlingResource(RESOURCE)
    var isTestable = false
    @JvmField
    var isOnAsyncError = false

    var userName: String? = null
    var userEmail = "test.user@mail.example"
    var userPassword = "PASSWORD_PLACEHOLDER"
    var userAlias: String? = null

    var requestDestination: String? = null
    var requestOrigin: String? = null

    var requestStandardSeat: Int = 1
    var requestWheelchairSeat: Int = 0

    fun incrementAsyncCall() {
        if (isTestable) {
            unsetAsyncError()
            asyncCallCounter.increment()
        }
    }

    fun decrementAsyncCall() {
        // Skipped when the resource is already idle, so an unmatched decrement never drives the
        // count below zero.
        if (asyncCallCounter.isIdleNow.not() && isTestable) {
            asyncCallCounter.decrement()
        }
    }

    fun setAsyncError() {
        isOnAsyncError = true
    }

    fun unsetAsyncError() {
        isOnAsyncError = false
    }
}
