/*
 * Passes a service-zone request error and code to failure, discarding the JSON body.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class ServiceZoneFailure(val failure: (String, Int) -> Unit): (String, Int, JSONObject?) -> Unit {
    override fun invoke(error: String, code: Int, json: JSONObject?) {
        failure(error, code)
    }
}
