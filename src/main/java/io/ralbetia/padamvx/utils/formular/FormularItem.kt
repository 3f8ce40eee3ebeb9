/*
 * Describes one form row, created only through the three factory functions. Each factory fills the
 * fields its type needs and leaves the others null. Values are bound as KMutableProperty0
 * references, so the row's view reads and writes the owner's property directly. errorText is the
 * only mutable field; it is set from server errors and cleared before new ones are applied.
 */
package io.ralbetia.padamvx.utils.formular

import kotlin.reflect.KMutableProperty0

class FormularItem private constructor(val type: FormularItemType,
                                            val inputType : Int?,
                                            val hint: String?,
                                            val checkboxCondition: CheckBoxForm?,
                                            val stringValue: KMutableProperty0<String>? = null,
                                            val booleanValue : KMutableProperty0<Boolean>? = null,
                                            var errorText: String? = null) {

    companion object {
        fun textInput(inputType: Int, hint: String, value: KMutableProperty0<String>): FormularItem {
            // Text rows carry inputType, hint and a String reference. The view holder unwraps all
            // three with !!.
            return FormularItem(FormularItemType.TEXTINPUT, inputType, hint, null, value, null, null)
        }

        /**
         * isOptional defaults to false, so a checkbox is required unless stated otherwise.
         */
        fun checkbox(checkboxCondition: String, value: KMutableProperty0<Boolean>, linkInfoText: String? = null, linkUrl: String? = null,
                     tagText: String? = null, isOptional: Boolean = false): FormularItem {
            val checkboxForm = CheckBoxForm(checkboxCondition, linkInfoText, linkUrl, tagText, isOptional)
            return FormularItem(FormularItemType.CHECKBOX, null, null, checkboxForm, null, value, null)
        }

        fun phoneNumberField(value: KMutableProperty0<String>, isValid: KMutableProperty0<Boolean>): FormularItem {
            // For phone rows, booleanValue carries the reference to the number's validity flag,
            // not a checked state.
            return FormularItem(FormularItemType.PHONE_NUMBER, null, null, null, value, isValid, null)
        }
    }
}
