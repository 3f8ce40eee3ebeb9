/*
 * Holds the two password fields of the reset form. Each text input is bound to a mutable property
 * by a property reference, so typed text lands in newPassword and confirmedNewPassword. The items
 * list keeps them in order, new password first. Validation and the mismatch check read those
 * strings. Server and mismatch errors go into the items' errorText after earlier errors are
 * cleared.
 */
package io.ralbetia.padamvx.userinfo.reset_password

import android.content.Context
import android.text.InputType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import org.json.JSONObject

class UserResetPasswordFormular(private val context: Context) : Formular {
  var newPassword = ""
  var confirmedNewPassword = ""
  private val mNewPassword = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_NEW_PASSWORD), this::newPassword)
  private val mConfirmedNewPassword = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD), this::confirmedNewPassword)

  override var title = ""
  override var items = arrayListOf<FormularItem>()

  init {
    items.add(mNewPassword)
    items.add(mConfirmedNewPassword)
  }

  override fun isValid(): Boolean {
    return newPassword.isNotEmpty() && confirmedNewPassword.isNotEmpty()
  }

  /**
   * Server keys "password" and "confirmation_password" map to the first and second field
   * respectively.
   */
  override fun setErrors(errors: JSONObject?) {
    clearAllFormErrorContent()
    if (errors == null) return
    mNewPassword.errorText = getError(errors, "password")
    mConfirmedNewPassword.errorText = getError(errors, "confirmation_password")
  }

  fun areSamePasswords(): Boolean {
    // Comparison is exact, so "abc" against "abc " counts as a mismatch and flags only the
    // confirmation field.
    return if (newPassword != confirmedNewPassword) {
      clearAllFormErrorContent()
      mConfirmedNewPassword.errorText = context.getString(R.string.FLOW_HELPER_FAILURE_PASSWORD)
      false
    } else
      true
  }

  fun isOneItemEmpty(): Boolean {
    return newPassword.isEmpty() || confirmedNewPassword.isEmpty()
  }
}
