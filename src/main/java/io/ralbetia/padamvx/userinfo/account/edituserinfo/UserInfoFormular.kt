/*
 * Holds email, first name and last name as plain properties and exposes them as three text-input
 * items in a fixed order: email, first name, last name. Each item receives a reference to its
 * property rather than a copy of its value. `setErrors` maps server error keys onto the matching
 * items. `isValid` only requires all three values to be non-empty.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

import android.content.Context
import android.text.InputType

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError

import org.json.JSONObject

class UserInfoFormular(context: Context) : Formular {

    override var title: String = "UserInfo"
    override var items: ArrayList<FormularItem> = ArrayList()

    var email: String = ""
    var firstName: String = ""
    var lastName: String = ""

    /**
     * `::email` passes a reference to the property, not its current string, so the item stays tied
     * to `email` after later assignments.
     */
    private val mEmail: FormularItem = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        context.getString(R.string.PLACEHOLDER_EMAIL),
        ::email
    )
    private val mFirstName: FormularItem = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        context.getString(R.string.PLACEHOLDER_FIRSTNAME),
        ::firstName
    )
    private val mLastName: FormularItem = FormularItem.textInput(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        context.getString(R.string.PLACEHOLDER_LASTNAME),
        ::lastName
    )

    /**
     * Insertion order is the order of `items`, so email comes first, then first name, then last
     * name.
     */
    init {
        items.add(mEmail)
        items.add(mFirstName)
        items.add(mLastName)
    }

    /**
     * Old messages are cleared first, so a null `errors` simply removes all error text. The server
     * keys looked up are "email", "first_name" and "last_name".
     */
    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        if (errors != null) {
            mEmail.errorText = getError(errors, "email")
            mFirstName.errorText = getError(errors, "first_name")
            mLastName.errorText = getError(errors, "last_name")
        }
    }

    /**
     * Whitespace counts as content here, so a first name of " " passes.
     */
    override fun isValid(): Boolean {
        return email.isNotEmpty() && firstName.isNotEmpty() && lastName.isNotEmpty()
    }
}
