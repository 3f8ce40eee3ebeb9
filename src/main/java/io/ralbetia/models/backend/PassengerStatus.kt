/*
 * A passenger's progress on a ride, each status carried as its name.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class PassengerStatus(override val stringValue: String) : StringRepresentable {
    INITIAL("INITIAL"),
    ONBOARD("ONBOARD"),
    DROPPED_OFF("DROPPED_OFF")
}
