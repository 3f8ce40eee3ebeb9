/*
 * Turns callback-based SDK calls into blocking test calls. await pumps the main looper until a
 * callback fires, and awaitError expects the failure path.
 */
package io.ralbetia.api

import io.ralbetia.padamvx.AppRun
import org.junit.Assert.assertTrue

/** Starts one SDK call, lets the main looper run until it answers, and gives its value or throws its error. */
fun <T> await(start: (ok: (T) -> Unit, ko: (String, Int) -> Unit) -> Unit): T {
    var out: Result<T>? = null
    // A failure keeps the code and the message in the AssertionError text, for example "400 Start
    // your service first.".
    start({ out = Result.success(it) }, { m, c -> out = Result.failure(AssertionError("$c $m")) })
    // runUntil gives false when no callback fires, and the test then fails with "no answer".
    assertTrue("no answer", AppRun.runUntil { out != null })
    return out!!.getOrThrow()
}

/** The error message of an SDK call that must fail. */
fun awaitError(start: (ok: (Any?) -> Unit, ko: (String, Int) -> Unit) -> Unit): String =
    runCatching { await(start) }.exceptionOrNull()?.message ?: throw AssertionError("the call succeeded")
