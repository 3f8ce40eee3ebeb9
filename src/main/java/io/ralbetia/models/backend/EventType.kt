/*
 * Marketing event kinds, each carried as the string of its own name.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class EventType(override val stringValue: String) : StringRepresentable {
    INFORMATION("INFORMATION"),
    PROMOTION("PROMOTION"),
    ALERT("ALERT")
}
