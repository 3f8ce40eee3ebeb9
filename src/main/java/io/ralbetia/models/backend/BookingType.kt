/*
 * The single booking kind, sent and read as its name.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class BookingType(override val stringValue: String) : StringRepresentable {
    PICKUP("PICKUP")
}
