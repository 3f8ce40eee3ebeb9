/*
 * Two ride parameters, DATE and SEAT, with no data or behaviour attached.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

enum class RideParam {
    DATE,
    SEAT
}
