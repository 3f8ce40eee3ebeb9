/*
 * Drives a password-reset screen whose single form gates a send button. onCreate inflates the
 * layout and initView fills the texts, builds the form and its adapter, then sets up the button
 * and the sign-in link. Every form edit comes back through formularElementValueDidChange, which
 * enables or disables the button from the form's validity. Pressing an enabled button sends the
 * entered email to the reset-password API behind a loading dialog, and shows either a success
 * message or an error dialog.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity() : ActivityNode(true), FormularDelegate {
    override val name: String = "Activity_FORGOT_PASSWORD"
    private lateinit var mUserForgotPasswordFormAdapter: FormularAdapter
    // Holds the email the user types. It is read both by the validity check and by the send
    // request.
    private lateinit var mUserForgotPasswordFormular: UserForgotPasswordFormular

    // Called through FormularDelegate: this activity is passed as the delegate to FormularAdapter
    // in initEmailForm. The button state is re-evaluated on each value change.
    override fun formularElementValueDidChange() {
        checkValidateButtonState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        initView()
    }

    // initEmailForm must run before initValidateButton. The button check reads the lateinit
    // formular, which would throw UninitializedPropertyAccessException if it were not yet
    // assigned.
    private fun initView() {
        initTitle()
        initDescriptionText()
        initEmailForm()
        initValidateButton()
        initSignInPageLink()
    }

    private fun initTitle() {
        tv_forgot_password_title.setText(getString(R.string.PAGE_TITLE_FORGOT_EMAIL))
    }

    private fun initDescriptionText() {
        tv_forgot_password_description.setText(getString(R.string.TEXT_FORGOT_EMAIL))
    }

    private fun initEmailForm() {
        mUserForgotPasswordFormular = UserForgotPasswordFormular(this)
        mUserForgotPasswordFormAdapter = FormularAdapter(this, mUserForgotPasswordFormular, this)
        recylerView_forgot_password_form.setLayoutManager(LinearLayoutManager(this))
        recylerView_forgot_password_form.setAdapter(mUserForgotPasswordFormAdapter)
    }

    private fun initValidateButton() {
        btn_validate.setText(getString(R.string.ACTION_SEND))
        checkValidateButtonState()
    }

    private fun initSignInPageLink() {
        initSignInText()
        manageOnClickSignInLink()
    }

    private fun initSignInText() {
        tv_sign_in.setText(getString(R.string.ACTION_SIGNIN))
    }

    private fun manageOnClickSignInLink() {
        // Finishing closes this screen and returns to whatever activity lies beneath it in the
        // back stack.
        tv_sign_in.setOnClickListener {
            this@ForgotPasswordActivity.finish()
        }
    }

    private fun checkValidateButtonState() {
        if(mUserForgotPasswordFormular.isValid()) {
            enableValidateButton()
        } else {
            disableValidationButton()
        }
    }

    // The click listener is attached here rather than at init. The button therefore gets its send
    // action only once the form first becomes valid, and each later call replaces that listener.
    private fun enableValidateButton() {
        btn_validate.enable()
        manageOnClickValidateButton()
    }

    private fun disableValidationButton() {
        btn_validate.disable()
    }

    private fun manageOnClickValidateButton() {
        // The email is read at click time, so the request uses the current form value. Both
        // callbacks dismiss the loading dialog before showing their own dialog, so it never stays
        // over the result.
        btn_validate.setOnClickListener {
            val loading = Toolbox.showLoadingDialog(this)
            val email = mUserForgotPasswordFormular.email
            Ralbetia.api.sendRequestResetPassword(email,
                    success = { message ->
                        loading.dismiss()
                        PUIKitToolbox.showSuccessTempDialog(this, message)
                    },
                    failure = { errorMessage, errorCode ->
                        loading.dismiss()
                        Toolbox.showErrorDialog(this, errorMessage, null, getString(R.string.ACTION_OK))
                    }
            )

        }
    }

}
