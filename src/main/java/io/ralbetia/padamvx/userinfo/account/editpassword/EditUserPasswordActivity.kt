/*
 * Runs the change-password screen: onCreate builds a UserEditPasswordFormular, shows it in a
 * RecyclerView through a FormularAdapter, and sets up a confirm button. The activity is the form's
 * delegate, so each field change rechecks whether all three fields are filled and enables or
 * disables the button. The click listener is attached only when the button is enabled. A click
 * checks the fields, then sends the update through Ralbetia.api. On success the fields are cleared
 * and the button is rechecked; on failure the server's errors are loaded into the form and the
 * list is redrawn.
 */
package io.ralbetia.padamvx.userinfo.account.editpassword

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.formular.FormularAdapter
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

class EditUserPasswordActivity: ActivityNode(), FormularDelegate {

    override val name: String = "Activity_EDIT_USER_PASSWORD"

    /**
     * Formular
     */
    private lateinit var mUserEditPasswordFormAdapter:FormularAdapter
    /**
     * Assigned in onCreate before initView, because both the adapter and the button check read it.
     */
    lateinit var mUserEditPasswordForm: UserEditPasswordFormular

    /**
     * Called by the form whenever a value changes, so the button state always matches the current
     * field contents.
     */
    override fun formularElementValueDidChange() {
        this.checkValidateButtonState()
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_password)

        // Must come before initView: initEditPasswordForm and checkValidateButtonState both read
        // this lateinit property, and reading it before assignment throws.
        this.mUserEditPasswordForm = UserEditPasswordFormular(this)

        initView()
    }
    // ---------------------------------------------------------------------------------------------
    // View
    // ---------------------------------------------------------------------------------------------
    private fun initView() {
        this.initEditPasswordTitle()
        this.initEditPasswordForm()
        this.initValidateButton()
    }

    /**
     * set edit password activity title
     */
    private fun initEditPasswordTitle() {
        val title = findViewById<PUITextviewTitlePage>(R.id.tv_user_edit_password_title)
        title.text = getString(R.string.PAGE_TITLE_SET_NEW_PASSWORD)
    }

    /**
     * set edit password form whith CurrentPassword, NewPassword and ConfirmedNewPassword fields
     */
    private fun initEditPasswordForm() {
        // The activity is passed both as the context and as the FormularDelegate that receives the
        // value-change calls.
        this.mUserEditPasswordFormAdapter = FormularAdapter(this, this.mUserEditPasswordForm, this)

        val layoutManager = LinearLayoutManager(this)

        val formView = findViewById<RecyclerView>(R.id.recyclerView_user_edit_password_form)
        formView.layoutManager = layoutManager
        formView.adapter = this.mUserEditPasswordFormAdapter
    }

    /**
     * set the validate button text and its enabled state
     */
    private fun initValidateButton() {
        val validateButton = findViewById<PUIButtonPrimary>(R.id.btn_user_edit_password_validate)
        validateButton.text = getString(R.string.ACTION_CONFIRM)

        // Sets the starting state. All three fields begin empty, so the button starts disabled and
        // has no click listener yet.
        this.checkValidateButtonState()
    }

    /**
     * Do something when the user clicks on the validate button (check if password is valid)
     */
    private fun manageOnClickValidateButton() {
        val validateButton =  findViewById<PUIButtonPrimary>(R.id.btn_user_edit_password_validate)
        // setOnClickListener replaces any earlier listener, so calling this on every enable still
        // leaves only one listener.
        validateButton.setOnClickListener {
            if (this.mUserEditPasswordForm.isValid()) {
                // areSamePasswords also writes a mismatch error on the confirm item, and the
                // refresh below makes it visible.
                if (this.mUserEditPasswordForm.areSamePasswords()) {
                    updateCustomerPassword()
                } else {
                    this.refreshEditUserPasswordForm()
                    Toolbox.showErrorDialog(this, getString(R.string.FLOW_HELPER_FAILURE_PASSWORD), null, getString(R.string.ACTION_OK))
                }
            } else {
                // Reached when at least one of the three fields is empty.
                Toolbox.showErrorDialog(this, getString(R.string.FLOW_HELPER_FAILURE_EMPTY_FIELDS), null, getString(R.string.ACTION_OK))
            }
        }
    }

    /**
     * update customer account password
     */
    private fun updateCustomerPassword(){
        // Both callbacks dismiss this dialog before doing anything else.
        val dialog = Toolbox.showLoadingDialog(this)

        // All three values are sent, and the server's answer decides which callback runs.
        Ralbetia.api.updatePassword(this.mUserEditPasswordForm.currentPassword,this.mUserEditPasswordForm.newPassword, this.mUserEditPasswordForm.confirmedNewPassword,
            success = {
                dialog.dismiss()
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                this.refreshUI()
            },
            failure = { error, _, errorBody ->
                dialog.dismiss()
                this.mUserEditPasswordForm.setErrors(errorBody)
                this.refreshEditUserPasswordForm()
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK))
            })
    }

    /**
     * check if validation button can be enable
     */
    private fun checkValidateButtonState(){
        // This is the exact negation of isValid, so the button is enabled only when a click can
        // pass the first check.
        if (this.mUserEditPasswordForm.isOneItemEmpty()){
            disableValidationButton()
        }else{
            enableValidateButton()
        }
    }

    /**
     * enable the validation button
     */
    private fun enableValidateButton() {
        val validateButton = findViewById<PUIButtonPrimary>(R.id.btn_user_edit_password_validate)

        validateButton.enable()
        this.manageOnClickValidateButton()
    }

    /**
     * disable the validation button
     */
    private fun disableValidationButton(){
        val validateButton = findViewById<PUIButtonPrimary>(R.id.btn_user_edit_password_validate)

        validateButton.disable()
    }

    /**
     * refresh form
     */
    internal fun refreshEditUserPasswordForm() {
        this.mUserEditPasswordFormAdapter.refreshForm()
    }

    /**
     * refresh UI
     */
    internal fun refreshUI(){
        // Only the backing strings are reset here, and the item error texts are kept.
        // notifyDataSetChanged makes the list redraw from the emptied values.
        this.mUserEditPasswordForm.clearForm()
        val formView = findViewById<RecyclerView>(R.id.recyclerView_user_edit_password_form)
        formView.adapter?.notifyDataSetChanged()

        this.checkValidateButtonState()
    }
}
