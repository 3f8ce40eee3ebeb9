/*
 * Models the two-field sign-in form as FormularItems bound to its email and password properties.
 * It also maps server error JSON onto those fields and reports validity as both fields being
 * non-empty.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.content.Context
import android.text.InputType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class SignInFormular(val context: Context) : Formular {
    override var title: String = "SignIn"
    override var items = ArrayList<FormularItem>()
    var email: String = ""
    var password: String = ""
    private val mEmailForm: FormularItem
    private val mPasswordForm: FormularItem

    init {
        // The property references let each item read and write the matching string directly, so
        // email and password always hold the current input.
        mEmailForm = FormularItem.textInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, context.getString(R.string.PLACEHOLDER_EMAIL),::email)
        mPasswordForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_PASSWORD), ::password)
        items.add(mEmailForm)
        items.add(mPasswordForm)
    }

    /**
     * Errors are cleared first, so a null argument resets every field to no error.
     */
    override fun setErrors(errors: JSONObject?) {
        this.clearAllFormErrorContent()
        errors?.let {
            mEmailForm.errorText = getError(it, "email")
            mPasswordForm.errorText = getError(it, "password")
        }
    }

    /**
     * Clearing errors here also removes any messages set by setErrors. For example, email "a@b"
     * with password "" returns false.
     */
    override fun isValid(): Boolean {
        clearAllFormErrorContent()
        return areNotEmpty()
    }

    private fun areNotEmpty() : Boolean {
        return email.isNotEmpty() && password.isNotEmpty()
    }
}
