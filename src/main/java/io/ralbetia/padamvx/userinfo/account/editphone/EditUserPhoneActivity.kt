/*
 * Lets the user change their phone number in two steps: edit the number, then confirm it with a
 * code the server sends. onCreate builds the form from the number passed in the launching intent.
 * A text watcher enables the confirm button only for a valid number that differs from that one.
 * Pressing the button requests a code, and on success the edit controls give way to a code entry
 * block. The typed code comes back through onClickValidateCode, is checked against the number, and
 * the activity closes on success.
 */
package io.ralbetia.padamvx.userinfo.account.editphone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.phoneverification.CodeValidationDelegate
import io.ralbetia.padamvx.phoneverification.CodeValidationView
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class EditUserPhoneActivity: ActivityNode(), CodeValidationDelegate, FormularDelegate {
    override val name = "Activity_EDIT_PHONE"

    /**
     * Stays null until a code request succeeds; it is then created over the verification-code
     * container with this activity as its delegate.
     */
    private var codeValidationView: CodeValidationView? = null
    /**
     * Assigned in initPhoneNumberView during onCreate; every other method that reads it depends on
     * initView having run first.
     */
    private lateinit var phoneNumberView: PhoneNumberFormView

    /**
     * Called by CodeValidationView with the code the user typed; it is checked together with the
     * number still shown in the field.
     */
    override fun onClickValidateCode(code: String) {
        validatePhoneNumber(code)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_phone)
        initView()

    }

    /**
     * Order matters: phoneNumberView must exist before manageEditPhoneNumber attaches its watcher,
     * and initValidateButton disables the button before any text change can enable it.
     */
    private fun initView() {
        initEditPhoneTitle()
        initBlockPhoneNumber()
        showEditionMode()
        initDescriptionText()
        initValidateButton()
        manageEditPhoneNumber()
    }

    private fun initBlockVerificationCode() {
        codeValidationView = CodeValidationView(this, this, findViewById(R.id.block_edit_phone_verification_code))
    }


    private fun initBlockPhoneNumber() {
        initPhoneNumberView()
        setPhoneNumber()
    }

    private fun initDescriptionText() {
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).text=  getString(R.string.TEXT_MY_PHONE)
    }

    private fun initPhoneNumberView() {
        // Clears the container so that running this again does not leave an earlier form beside
        // the new one.
        findViewById<ConstraintLayout>(R.id.block_edit_phone_number).removeAllViews()
        phoneNumberView = PhoneNumberFormView(this, findViewById(R.id.block_edit_phone_number),"IT", this)
        findViewById<ConstraintLayout>(R.id.block_edit_phone_number).addView(phoneNumberView.view)
    }

    private fun setPhoneNumber() {
        // Prefills the field with the intent's number, which is also the value the watcher
        // compares edits against.
        phoneNumberView.set(getDataFromExtra())
        phoneNumberView.setFieldTextSize(18f)
        phoneNumberView.setPickerTextSize(16f)
        phoneNumberView.requestFocus()
    }

    private fun initEditPhoneTitle() {
        findViewById<PUITextviewTitlePage>(R.id.tv_edit_user_phone_title).text = getString(R.string.PAGE_TITLE_PHONE_NUMBER)
    }

    private fun manageEditPhoneNumber() {
        phoneNumberView.getPhoneField().addTextChangedListener(object : TextWatcher
        {
            // Runs on every edit. For example, retyping exactly the original number leaves the
            // button disabled even though the number is valid.
            override fun afterTextChanged(s: Editable)
            {
                // Only allow validation of a valid number that differs from the current one
                if( phoneNumberView.getPhoneNumber() != getDataFromExtra() && phoneNumberView.isValidContent()) enableValidateButton()
                 else disableValidateButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun getDataFromExtra(): String{
        val phoneNumberExtra = EXTRA_PHONE_NUMBER
        // The number sits inside a serializable HashMap stored under "extra-hashmap". If the map
        // or the key is missing, the cast throws, and this also happens on every text change.
        return (intent.getSerializableExtra("extra-hashmap") as HashMap<*, *>)[phoneNumberExtra] as String
    }

    private fun initValidateButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).text = getString(R.string.ACTION_CONFIRM)
        disableValidateButton()
    }

    /**
     * The button has no click listener until it is first enabled. Setting it again replaces the
     * earlier listener, so repeated enabling never stacks requests.
     */
    private fun  manageOnClickValidateButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).setOnClickListener {
            getValidationCode()
        }
    }

    private fun enableValidateButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).isEnabled = true
        manageOnClickValidateButton()
    }

    private fun disableValidateButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).isEnabled = false
    }

    /**
     * Locks the number field and removes the edit controls before showing the code block. The
     * number that gets validated is therefore the one that was sent.
     */
    internal fun showValidationPhoneNumberView(){
        disablePhoneNumberEdition()
        showValidationCode()

    }
    private fun showValidationCode(){
        initBlockVerificationCode()

    }
    private fun disablePhoneNumberEdition(){
        phoneNumberView.setEdition(false)
        hideEditionMode()
    }
    private fun hideEditionMode(){
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).remove()
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).remove()
    }
    private fun showEditionMode(){
        findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description).show()
        findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate).show()
    }

    /**
     * Sends the number currently in the field. The loading dialog is dismissed in both callbacks.
     * Success shows the server's text and moves to code entry. On failure the edit screen stays,
     * so the user can retry.
     */
    private fun getValidationCode() {

        val phoneNumber = phoneNumberView.getPhoneNumber()
        val dialog = Toolbox.showLoadingDialog(this)

        Ralbetia.api.getPhoneNumberValidationCode(
            phoneNumber,
            { response ->
                dialog.dismiss()
                Toast.makeText(this, response, Toast.LENGTH_SHORT).show()
                showValidationPhoneNumberView()
            },
            { error, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK), null, null)
            }
        )
    }
    /**
     * On success the server message is shown and finish() closes the screen. On error the code
     * block stays visible for another attempt.
     */
    private fun validatePhoneNumber(verificationCode: String) {
        val phoneNumber = phoneNumberView.getPhoneNumber()
        val dialog = Toolbox.showLoadingDialog(this)

        Ralbetia.api.validatePhoneNumber(
            phoneNumber,
            verificationCode,
            { _, message ->
                dialog.dismiss()
                Toolbox.showToast(this, message)
                finish()
            },
            { error, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(this, error, null, getString(R.string.ACTION_OK), null, null)
            }
        )
    }

    companion object {
        /**
         * This is a key inside the "extra-hashmap" map, not a direct intent extra.
         */
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
    }


}
