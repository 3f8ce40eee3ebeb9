/*
 * Forwards a fixed-lines lookup error and code unchanged to failure.
 */
package io.ralbetia.api

internal class MultinodeFixedLinesFailure(val failure: (String, Int) -> Unit): (String, Int) -> Unit {
    override fun invoke(error: String, code: Int) {
        failure(error, code)
    }
}
