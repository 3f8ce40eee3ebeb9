/*
 * Shows the signed-in user's phone number as a read-only form and sends an entered verification
 * code to the API for that number. Control runs from the CodeValidationView callback to
 * validatePhoneNumber. On success, refreshUserInfo reloads the user and then closes the activity.
 * Each network call shows a loading dialog that is dismissed on both success and failure. initView
 * must run before any code is submitted, because validatePhoneNumber reads the lateinit
 * phoneNumberView.
 */
package io.ralbetia.padamvx.phoneverification

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox

class ValidatePhoneActivity : ActivityNode(), CodeValidationDelegate, FormularDelegate {
    private lateinit var phoneNumberView: PhoneNumberFormView
    private lateinit var codeValidationView: CodeValidationView

    override val name: String
        get() = "Activity_VALIDATE_PHONE"

    /**
     * Called by CodeValidationView, which was given this activity as its delegate; the code is
     * forwarded unchanged.
     */
    override fun onClickValidateCode(code: String) {
        validatePhoneNumber(code)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_phone)
        initView()
    }

    private fun initView() {
        // The phone block is built first, so phoneNumberView is initialized before the validation
        // view can trigger a submit.
        initBlockPhoneNumber()
        initBlockVerificationCode()
    }

    private fun initBlockVerificationCode() {
        codeValidationView = CodeValidationView(this, this,
                findViewById<ConstraintLayout>(R.id.block_validation_code)
        )
    }

    private fun initBlockPhoneNumber() {
        initLogOutTextView()
        initPhoneNumberView()
        setPhoneNumber()
    }

    private fun initPhoneNumberView() {
        // Clears the container before adding the new form view, so calling this again does not
        // stack a second form.
        findViewById<ConstraintLayout>(R.id.block_phone_number).removeAllViews()
        phoneNumberView = PhoneNumberFormView(context = this,
                parent = findViewById<ConstraintLayout>(R.id.block_phone_number),
                defaultCountryCodeName = "IT",
                listener = this
        )
        findViewById<ConstraintLayout>(R.id.block_phone_number).addView(phoneNumberView.view)
    }

    private fun initLogOutTextView() {
        findViewById<PUITextviewPageLink>(R.id.tv_log_out).text = getString(R.string.LOG_OUT)
        manageOnClickLogOut()
    }

    private fun setPhoneNumber() {
        val phoneNumber = getUserPhoneNumber()
        phoneNumberView.set(phoneNumber)
        phoneNumberView.setFieldTextSize(18f)
        phoneNumberView.setPickerTextSize(16f)
        // Editing is turned off, so the form keeps the number loaded from the user profile.
        phoneNumberView.setEdition(false)
    }

    private fun getUserPhoneNumber(): String {
        // The !! throws if no user is loaded, so this screen requires a signed-in user.
        return Ralbetia.user!!.phoneNumber
    }

    private fun manageOnClickLogOut() {
        findViewById<PUITextviewPageLink>(R.id.tv_log_out).setOnClickListener {
            Ralbetia.loginService.logOut(true)
            // After logging out, the navigation restarts instead of returning to this screen.
            startOver()
        }
    }

    private fun validatePhoneNumber(code: String) {
        // The number is read from the form at submit time, not cached from onCreate.
        val requestparams = phoneNumberView.getPhoneNumber()
        val alertDialog = Toolbox.showLoadingDialog(context = this)

        // The failure callback shows the server's message with an OK button and leaves the screen
        // open for another attempt.
        Ralbetia.api.validatePhoneNumber(phoneNumberToValidate = requestparams,
                validationCode = code,
                success = { _, _ ->
                    alertDialog.dismiss()
                    refreshUserInfo()
                },
                failure = { error: String, _ ->
                    alertDialog.dismiss()
                    Toolbox.showErrorDialog(context = this,
                            error = error,
                            null, getString(R.string.ACTION_OK)
                    )
                }
        )
    }

    /**
     * The activity finishes only after the user reload succeeds; if the reload fails, an error
     * dialog is shown and the screen stays open.
     */
    fun refreshUserInfo() {
        val alertDialog = Toolbox.showLoadingDialog(context = this)
        Ralbetia.loginService.getUserInfos(success = {
            alertDialog.dismiss()
            this.finish()
        }, failure = { error: String, _ ->
            alertDialog.dismiss()
            Toolbox.showErrorDialog(context = this,
                    error = error,
                    null, getString(R.string.ACTION_OK)
            )
        })
    }
}
