/*
 * Node kinds; PUINodeView picks a distinct icon for each one.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.ride

enum class PUINodeType {
    ORIGIN,
    DESTINATION,
    PICKUP,
    DROPOFF
}
