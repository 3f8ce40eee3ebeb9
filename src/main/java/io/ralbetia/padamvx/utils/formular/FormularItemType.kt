/*
 * Selects which kind of view FormularItemVH builds for a row.
 */
package io.ralbetia.padamvx.utils.formular

enum class FormularItemType {
    TEXTINPUT,
    CHECKBOX,
    PHONE_NUMBER
}
