/*
 * Enum with two constants, CUSTOMER and DRIVER, naming the user kind.
 */
package io.ralbetia.core

enum class RalbetiaUserType {
    CUSTOMER,
    DRIVER
}
