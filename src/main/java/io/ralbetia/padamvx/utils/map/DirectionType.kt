/*
 * Names the kinds of walking leg, which MapTools maps to a route color.
 */
package io.ralbetia.padamvx.utils.map

enum class DirectionType {
    WALK_FROM_GEOLOCATION,
    WALK_DEPARTURE,
    WALK_ARRIVAL
}
