/*
 * Contract for shared settings: user type, call builder, nullable credentials and tokens, an app
 * version, plus read-only server URL and optional territory.
 */
package io.ralbetia.core.interfaces

import io.ralbetia.api.ralbetiaAPICallBuilder.RalbetiaAPICallBuilder
import io.ralbetia.core.RalbetiaUserType

interface RalbetiaGeneralParameters {

    var userType: RalbetiaUserType

    var builder: RalbetiaAPICallBuilder

    var token: String?

    var clientID: String?

    var clientSecret: String?

    var platformToken: String?

    val serverUrl: String

    val serverTerritory: String?

    var appVersion: String
}
