/*
 * The kinds of action an item can open, each carried as the string of its name.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class ActionType(override val stringValue: String) : StringRepresentable {
    NONE("NONE"),
    URL("URL"),
    FULL_PAGE("FULL_PAGE"),
    IN_APP_LINK("IN_APP_LINK")
}
