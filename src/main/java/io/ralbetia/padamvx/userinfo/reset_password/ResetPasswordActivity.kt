/*
 * Shows a password-reset screen that needs a "token" entry in the node data: without it the screen
 * leaves through startOver, otherwise it builds the title, a two-field form shown in a
 * RecyclerView, and the confirm and cancel buttons. Each field edit reaches
 * formularElementValueDidChange, which enables confirm only while both fields hold text. Confirm
 * checks the form and that the passwords match, then sends both passwords and the token to the
 * login service behind a loading dialog. Success shows a message and starts over; failure maps
 * server errors onto the fields and shows an error dialog.
 */
package io.ralbetia.padamvx.userinfo.reset_password

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import org.json.JSONObject

class ResetPasswordActivity : ActivityNode(true, false), FormularDelegate {

  private lateinit var mUserResetPasswordAdapter: FormularAdapter
  lateinit var mUserResetPasswordForm: UserResetPasswordFormular
  override val name: String = "Activity_RESET_PASSWORD"

  /**
   * Delegate callback for field edits; it re-evaluates the confirm button after every change.
   */
  override fun formularElementValueDidChange() {
    checkConfirmButtonState()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_reset_password)
    // When the token is missing, initView never runs, so the form, adapter and buttons stay unset.
    checkIfTokenPresent()
  }

  private fun checkIfTokenPresent() {
    if (retrieveToken() == null) {
      startOver()
    } else {
      initView()
    }
  }

  private fun retrieveToken(): String? {
    // Yields null when there is no data map or no "token" key; a value that is not a String makes
    // the cast throw.
    return getData()?.let { it["token"] as String? }
  }

  /**
   * The form must be created before the adapter and before checkConfirmButtonState, because both
   * read the lateinit form.
   */
  private fun initView() {
    initResetPasswordTitle()
    initResetPasswordForm()
    initResetPasswordAdapter()
    initConfirmButton()
    initCancelButton()
  }

  private fun initResetPasswordTitle() {
    findViewById<PUITextviewTitlePage>(R.id.tv_reset_password_title).text =
      getString(R.string.PAGE_TITLE_FORGOT_EMAIL)
  }

  private fun initResetPasswordForm() {
    mUserResetPasswordForm = UserResetPasswordFormular(this)
  }

  private fun initResetPasswordAdapter() {
    findViewById<RecyclerView>(R.id.recyclerView_reset_password_form).apply {
      layoutManager = LinearLayoutManager(this@ResetPasswordActivity)
      mUserResetPasswordAdapter = FormularAdapter(this@ResetPasswordActivity, mUserResetPasswordForm, this@ResetPasswordActivity)
      adapter = mUserResetPasswordAdapter
    }
  }

  private fun initCancelButton() {
    initCancelButtonText()
    manageOnClickCancelButton()
  }

  private fun initConfirmButton() {
    initConfirmButtonText()
    checkConfirmButtonState()
  }

  private fun enableConfirmButton() {
    findViewById<PUIButtonPrimary>(R.id.btn_reset_password_confirm).apply {
      enable()
      // Enabling sets the click listener again each time, replacing the previous one rather than
      // stacking listeners.
      manageOnClickConfirmButton()
    }
  }

  private fun disableConfirmButton() {
    findViewById<PUIButtonPrimary>(R.id.btn_reset_password_confirm).apply {
      disable()
    }
  }

  private fun manageOnClickConfirmButton() {
    // Without a token, no listener is set, so an enabled confirm button does nothing.
    val token = retrieveToken() ?: return
    findViewById<PUIButtonPrimary>(R.id.btn_reset_password_confirm).setOnClickListener {
      // An invalid form is ignored silently; only a mismatch gets a field error and a dialog.
      if (mUserResetPasswordForm.isValid()) {
        if (mUserResetPasswordForm.areSamePasswords()) {
          resetPassword(token)
        } else {
          refreshResetPasswordForm()
          Toolbox.showErrorDialog(
            this,
            getString(R.string.FLOW_HELPER_FAILURE_PASSWORD),
            negativeButtonText = getString(R.string.ACTION_OK)
          )
        }
      }
    }
  }

  private fun refreshResetPasswordForm() {
    mUserResetPasswordAdapter.refreshForm()
  }

  private fun resetPassword(token: String) {
    val dialog = Toolbox.showLoadingDialog(this)
    val loginService = Ralbetia.loginService
    loginService.resetPassword(
      mUserResetPasswordForm.newPassword,
      mUserResetPasswordForm.confirmedNewPassword,
      token,
      { message ->
        dialog.dismiss()
        PUIKitToolbox.showSuccessTempDialog(this, message)
        startOver()
      },
      { error, _, jsonError ->
        dialog.dismiss()
        // Field errors from the server are applied first, then the adapter refresh redraws them
        // before the dialog appears.
        mUserResetPasswordForm.setErrors(jsonError)
        refreshResetPasswordForm()
        val tokenError = getTokenError(jsonError)
        // A token-specific message takes precedence over the generic error text.
        val errorMessage = tokenError ?: error
        Toolbox.showErrorDialog(
          this,
          errorMessage,
          negativeButtonText = getString(R.string.ACTION_OK)
        )
      }
    )
  }

  /**
   * Returns the first message of the "token" array, so {"token": ["a", "b"]} gives "a"; a null
   * object or a missing key gives null.
   */
  internal fun getTokenError(jsonError: JSONObject?): String? {
    if (jsonError == null || !jsonError.has("token")) return null
    return jsonError.getJSONArray("token").getString(0)
  }

  private fun checkConfirmButtonState() {
    if (mUserResetPasswordForm.isOneItemEmpty())
      disableConfirmButton()
    else
      enableConfirmButton()
  }

  private fun manageOnClickCancelButton() {
    findViewById<PUIButtonPrimaryOutlined>(R.id.btn_reset_password_cancel).setOnClickListener {
      startOver()
    }
  }

  private fun initConfirmButtonText() {
    findViewById<PUIButtonPrimary>(R.id.btn_reset_password_confirm).text =
      getString(R.string.ACTION_CONFIRM)
  }

  private fun initCancelButtonText() {
    findViewById<PUIButtonPrimaryOutlined>(R.id.btn_reset_password_cancel).text =
      getString(R.string.ACTION_CANCEL)
  }
}
