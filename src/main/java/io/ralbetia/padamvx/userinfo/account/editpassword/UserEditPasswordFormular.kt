/*
 * Holds the three password strings and the form items bound to them for the edit screen. Each item
 * is built with a reference to one string property, and the init block adds them to items in the
 * order current, new, confirm. The checks read only the strings: isValid and isOneItemEmpty are
 * exact opposites, and areSamePasswords also sets an error on the confirm item. setErrors maps an
 * error body onto the items.
 */
package io.ralbetia.padamvx.userinfo.account.editpassword

import android.content.Context
import android.text.InputType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class UserEditPasswordFormular (val context: Context): Formular {
    // ---------------------------------------------------------------------------------------------
    // attributes
    // ---------------------------------------------------------------------------------------------
    override var title: String =  "EditPassword"
    override var items = arrayListOf<FormularItem>()

    /**
     * These start empty, so a new form counts as having empty items.
     */
    var currentPassword: String = ""
    var newPassword: String = ""
    var confirmedNewPassword: String = ""
    // ---------------------------------------------------------------------------------------------
    // form elements
    // ---------------------------------------------------------------------------------------------
    private val mPassword = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_OLD_PASSWORD), this::currentPassword)
    private val mNewPassword  = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_NEW_PASSWORD), this::newPassword)
    private val mConfirmedNewPassword = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD), this::confirmedNewPassword)
    // ---------------------------------------------------------------------------------------------
    // lifecycle
    // ---------------------------------------------------------------------------------------------
    init {
        // Runs after the property initializers above, so all three items already exist. Items are
        // added in this order.
        this.items.add(this.mPassword)
        this.items.add(this.mNewPassword)
        this.items.add(this.mConfirmedNewPassword)
    }
    // ---------------------------------------------------------------------------------------------
    // Implement Formular
    // ---------------------------------------------------------------------------------------------
    override fun setErrors(errorBody: JSONObject?) {
        // Old errors are cleared first, so errors from an earlier failure do not stay when
        // errorBody is null.
        this.clearAllFormErrorContent()

        if (errorBody != null) {
            this.mPassword.errorText = getError(errorBody, "password")
            this.mNewPassword.errorText = getError(errorBody, "new_password_confirmation")
            this.mConfirmedNewPassword.errorText = getError(errorBody, "confirmation_password")

        }
    }

    /**
     * check if all field of form are valid
     */
    override fun isValid(): Boolean {
        // Example: "old", "", "x" gives false because newPassword is empty.
        return this.currentPassword.isNotEmpty() && this.newPassword.isNotEmpty() && this.confirmedNewPassword.isNotEmpty()
    }

    /**
     * check if the password is valid
     */
    fun isValidPassword(): Boolean{
        // Requires at least 8 characters: "1234567" has length 7 and fails, while "12345678"
        // passes.
        return  this.newPassword.length > 7
    }

    /**
     * check if password and confirm password are the same
     */
    fun areSamePasswords():Boolean{
        // This is an exact, case-sensitive comparison: "Secret1" against "secret1" returns false.
        if (this.newPassword != this.confirmedNewPassword) {
            // Clearing first leaves the mismatch message as the only error in the form.
            this.clearAllFormErrorContent()
            this.mConfirmedNewPassword.errorText = this.context.getString(R.string.FLOW_HELPER_FAILURE_PASSWORD)
            return false
        }
        return true
    }

    /**
     * check if one item is empty
     */
    fun isOneItemEmpty(): Boolean{
        return this.currentPassword.count() == 0 || this.newPassword.count() == 0 || this.confirmedNewPassword.count() == 0
    }

    /**
     * clear form properties
     */
    fun clearForm(){
        // The items' error texts are left as they are; only the values are reset.
        this.currentPassword = ""
        this.newPassword = ""
        this.confirmedNewPassword = ""
    }
}
