/*
 * Describes a selectable ride endpoint as mutable properties: its kind as a PositionType, a
 * display name, coordinates and an optional id, plus its JSON form.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PPosition
import org.json.JSONObject

/**
 * A place a ride can start or end at: a node, a favorite, a history entry, a Google result, the
 * device location or a point picked on the map.
 */
interface LocationPosition {
    var type: PositionType
    var name: String
    var position: PPosition
    var locationId: Int?
    var json: JSONObject
}
