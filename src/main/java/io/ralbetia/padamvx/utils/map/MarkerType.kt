/*
 * Kinds of map marker, each mapped to an icon by MapTools.getMarkerIcon.
 */
package io.ralbetia.padamvx.utils.map

enum class MarkerType {
    DEPARTURE,
    ARRIVAL,
    PICKUP,
    DROPOFF,
    NODE,
    SELECTED_NODE,
    INTERMEDIATE_STOP,
    BUS,
}
