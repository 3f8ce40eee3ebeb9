/*
 * The two kinds of promotion, each sent and read as its name.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class PromoType(override val stringValue: String) : StringRepresentable {
    SUBTRACTION("SUBTRACTION"),
    PERCENTAGE("PERCENTAGE")
}
