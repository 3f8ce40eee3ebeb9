/*
 * Lets the user change their phone number in two steps. A number taken from the launching intent
 * is prefilled in a PhoneNumberFormView, and the validate button is enabled only once the field
 * holds a different, valid number. A click asks the API to send a verification code; on success
 * the number is locked, the edit controls are removed and a CodeValidationView is built. That view
 * reports the entered code through onClickValidateCode, which sends the number and code to the API
 * and closes the activity on success.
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
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.phoneverification.CodeValidationDelegate
import io.ralbetia.padamvx.phoneverification.CodeValidationView
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

internal class EditPhoneActivity : ActivityNode(), CodeValidationDelegate, FormularDelegate {

    private lateinit var phoneNumberView: PhoneNumberFormView
    /**
     * Stays null until a code request succeeds; each call to showValidationCode builds a new view
     * over the same layout block.
     */
    private var codeValidationView: CodeValidationView? = null

    override val name = "Activity_EDIT_PHONE"

    companion object {
        private const val EXTRA_HASHMAP = "extra-hashmap"
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
    }

    /**
     * Called by CodeValidationView with the code the user typed; the number is read again from the
     * locked phone field rather than passed in.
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
     * initBlockPhoneNumber must run first because later steps use the lateinit phoneNumberView.
     * The text watcher is added last, after the field is prefilled, so prefilling does not fire it
     * and the button stays disabled until the user edits.
     */
    private fun initView() {
        initBlockPhoneNumber()
        showEditionMode()
        initDescriptionText()
        initValidateButton()
        manageEditPhoneNumber()
    }

    private fun initBlockVerificationCode() {
        val constraintLayout = findViewById<ConstraintLayout>(R.id.block_edit_phone_verification_code)
        codeValidationView = CodeValidationView(this, this, constraintLayout)
    }

    private fun initBlockPhoneNumber() {
        initPhoneNumberView()
        setPhoneNumber()
    }

    private fun initDescriptionText() {
        val tvDescription = findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description)
        tvDescription.setText(getString(R.string.TEXT_MY_PHONE))
    }

    private fun initPhoneNumberView() {
        val constraintLayout = findViewById<ConstraintLayout>(R.id.block_edit_phone_number)
        phoneNumberView = PhoneNumberFormView(this, constraintLayout, "FR", this)
    }

    /**
     * Prefills the field with the number from the intent extras and focuses it so the user can
     * edit at once.
     */
    private fun setPhoneNumber() {
        val phoneNumber = getDataFromExtra()
        phoneNumberView.set(phoneNumber)
        phoneNumberView.setFieldTextSize(18f)
        phoneNumberView.setPickerTextSize(16f)
        phoneNumberView.requestFocus()
    }

    private fun manageEditPhoneNumber() {
        phoneNumberView.getPhoneField().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Checked on every edit. For example, if the number is changed and then typed back
                // to the original, the button is disabled again even though the number is valid.
                if (phoneNumberView.getPhoneNumber() != getDataFromExtra() && phoneNumberView.isValidContent())
                    enableValidateButton()
                else
                    disableValidateButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * The intent must carry a HashMap under EXTRA_HASHMAP with a String under EXTRA_PHONE_NUMBER.
     * If the map is missing, or the value is missing or not a String, a cast throws. This runs on
     * every keystroke, so the map is read from the intent each time.
     */
    private fun getDataFromExtra(): String {
        //récupération du hasmap
        val extraHashmap = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<*, *>
        //récupération de la clef phone_number
        return extraHashmap[EXTRA_PHONE_NUMBER] as String
    }

    private fun initValidateButton() {
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.setText(getString(R.string.ACTION_VALIDATE))
        disableValidateButton()
    }

    /**
     * setOnClickListener replaces any earlier listener, so enabling the button many times still
     * leaves one listener.
     */
    private fun manageOnClickValidateButton() {
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.setOnClickListener {
            getValidationCode()
        }
    }

    /**
     * Attaches the click listener each time the button is enabled, because initValidateButton only
     * disables it and never sets one.
     */
    private fun enableValidateButton() {
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.isEnabled = true
        manageOnClickValidateButton()
    }

    private fun disableValidateButton() {
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.isEnabled = false
    }

    /**
     * Switches to the second step once the API has sent a code.
     */
    internal fun showValidationPhoneNumberView() {
        disablePhoneNumberEdition()
        showValidationCode()
    }


    private fun showValidationCode() {
        initBlockVerificationCode()
    }

    /**
     * Locks the field so the number sent with the code is the one the code was requested for.
     */
    private fun disablePhoneNumberEdition() {
        phoneNumberView.setEdition(false)
        hideEditionMode()

    }

    /**
     * Undoes showEditionMode so a second code cannot be requested from this screen.
     */
    private fun hideEditionMode() {
        val tvDescription = findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description)
        tvDescription.remove()
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.remove()

    }

    private fun showEditionMode() {
        val tvDescription = findViewById<PUITextviewDescription>(R.id.tv_edit_phone_description)
        tvDescription.show()
        val btnValidate = findViewById<PUIButtonPrimary>(R.id.btn_edit_phone_validate)
        btnValidate.show()
    }

    /**
     * A loading dialog is shown before the call and dismissed on both the success and the error
     * path. On error the screen stays in edit mode, so the user can press validate again.
     */
    private fun getValidationCode() {
        //Récupération du numero de téléphone
        val phoneNumber = phoneNumberView.getPhoneNumber()
        //Mise en place du dialog de chargement
        val loadingDialog = Toolbox.showLoadingDialog(this)
        //Appel API getValidationCode
        Ralbetia.api.getPhoneNumberValidationCode(
            phoneNumber,
            { apiMessage ->
                //En cas de succès :
                //Annulation de la loadingDialog
                loadingDialog.dismiss()
                //Affichage du toast contenant le message de l'api
                Toast.makeText(this, apiMessage, Toast.LENGTH_SHORT).show()
                //display second step of edit phone number
                showValidationPhoneNumberView()


            },
            { apiErrorMessage, _ ->
                //En cas d'erreur :
                //Annulation de la loadingDialog
                loadingDialog.dismiss()
                //affichage d'une errorDialog avec le message d'erreur de l'apo
                Toolbox.showErrorDialog(
                    this,
                    apiErrorMessage,
                    null,
                    getString(R.string.ACTION_OK),
                    null,
                    null
                )
            }
        )

    }

    /**
     * On success the activity finishes. On error only a dialog is shown, and the code view stays
     * up for another attempt.
     */
    private fun validatePhoneNumber(code: String) {
        //Récupération du numero de téléphone
        val phoneNumber = phoneNumberView.getPhoneNumber()
        //Mise en place du dialog de chargement
        val loadingDialog = Toolbox.showLoadingDialog(this)
        //Appel de l'api : validatePhoneNumber
        Ralbetia.api.validatePhoneNumber(
            phoneNumber, code,
            { _, apiMessage ->
                //En cas de succès :
                //Annulation de la loadingDialog
                loadingDialog.dismiss()
                //Affichage du toast contenant le message de l'api
                Toolbox.showToast(this, apiMessage)
                //Finish
                finish()

            }, { apiErrorMessage, _ ->
                //En cas d'erreur :
                //Annulation de la loadingDialog
                loadingDialog.dismiss()
                //affichage d'une errorDialog avec le message d'erreur de l'api
                Toolbox.showErrorDialog(
                    this,
                    apiErrorMessage,
                    null,
                    getString(R.string.ACTION_OK),
                    null,
                    null
                )
            }
        )

    }
}
