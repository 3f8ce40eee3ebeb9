/*
 * Describes a one-field forgot-password form. An email text input is tied to the email property, a
 * validity check runs on that value, and errors from the server can be applied to the field.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.content.Context
import android.text.InputType

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import io.ralbetia.utils.isEmail

import org.json.JSONObject

class UserForgotPasswordFormular(val context: Context) : Formular {

    override var title: String = "ForgotPassword"
    override var items = ArrayList<FormularItem>()

    var email = ""

    private val mEmailForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, context.getString(R.string.PLACEHOLDER_EMAIL), ::email)

    /**
     * Init
     */
    init {
        items.add(mEmailForm)
    }

    /**
     * isValid
     */
    override fun isValid(): Boolean
    {
        // An empty string fails at the first check, so isEmail only ever sees non-empty input.
        return  (email.isNotEmpty() && email.isEmail())

    }

    /**
     * setErrors
     */
    override fun setErrors(errors: JSONObject?)
    {
        // Old errors are cleared first, so a null argument leaves the form with no errors.
        clearAllFormErrorContent()
        errors?.let {
            mEmailForm.errorText = getError(it, "email")
        }
    }
}
