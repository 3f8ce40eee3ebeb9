/*
 * Zone kinds, each tied to the string used for it in JSON and parcels.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

enum class TerritoryZoneType(override val stringValue : String) : StringRepresentable {
    STANDARD("standard"),
    DOOR_TO_DOOR("d2d");
}
