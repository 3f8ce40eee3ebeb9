/*
 * Signals service-zone success by calling success, ignoring the response body entirely.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class ServiceZoneSuccess(val success: () -> Unit): (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) = success()
}
