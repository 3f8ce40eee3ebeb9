/*
 * Tag kinds; PUITextviewTag indexes values() by the integer type attribute.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

enum class TagType {
    NONE,
    DATE,
    TRAVEL_TIME,
    WALKING_TIME,
    PRICE,
    PASSENGER
}
