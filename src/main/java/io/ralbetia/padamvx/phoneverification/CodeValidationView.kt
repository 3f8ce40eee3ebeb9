/*
 * Shows a phone verification screen with four code fields managed by CodeVerificationFormManager
 * and a validate button that passes the checked code to a delegate. Construction inflates and
 * attaches the layout, sets texts and colours, builds the form manager, registers its callbacks
 * and starts with the button disabled. The first callback given to manageFields runs checkFields.
 * A passing check enables the button and rebinds its click to the resulting code. A failing check
 * disables it and shows an error dialog, and the second callback only disables it.
 */
package io.ralbetia.padamvx.phoneverification

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.phone.CodeVerificationFormManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import kotlinx.android.synthetic.main.view_code_validation.view.*

class CodeValidationView(internal val context: Context, private val listener: CodeValidationDelegate, parent: ViewGroup) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_code_validation, parent, false)
    // Set in initBlockVerificationCode, which initView runs before manageEditText; any earlier
    // read would throw UninitializedPropertyAccessException.
    private lateinit var codeFormManager: CodeVerificationFormManager

    init {
        parent.removeAllViews()
        parent.addView(view)

        initView()
    }

    /* --- Init view ------------------------------------------------------------- */

    private fun initView() {
        initTitleText()
        initDescriptionText()
        initBlockVerificationCode()
        initCodeEditTextColor()
        manageEditText()
        initValidateButton()
    }

    private fun initBlockVerificationCode() {
        val edt1 = view.edt_value_1
        val edt2 = view.edt_value_2
        val edt3 = view.edt_value_3
        val edt4 = view.edt_value_4

        // The fields are handed over in order, edt_value_1 through edt_value_4.
        codeFormManager = CodeVerificationFormManager(edt1, edt2, edt3, edt4)
    }

    private fun initCodeEditTextColor() {
        setEditTextTextColor(view.edt_value_1, view.edt_value_2, view.edt_value_3, view.edt_value_4)
    }

    private fun setEditTextTextColor(vararg edt: EditText) {
        for (item in edt) {
            item.setTextColor(ContextCompat.getColor(context, R.color.colorText))
        }
    }

    private fun manageEditText() {
        codeFormManager.manageFields({
            codeFormManager.checkFields({ code ->
                enableValidateButton(code)
            }, { _, errorMessage ->
                disableValidateButton()
                // The button is disabled before the dialog opens, so a rejected code cannot be
                // submitted while the error shows.
                val okayLabel = context.getString(R.string.ACTION_OK)
                Toolbox.showErrorDialog(context, errorMessage, null, okayLabel)
            })
        }, {
            disableValidateButton()
        })
    }

    private fun initTitleText() {
        view.tv_enter_code_title.text = context.getString(R.string.PAGE_TITLE_PHONE_VALIDATION)
    }

    private fun initDescriptionText() {
        view.tv_description.text = context.getString(R.string.TEXT_PHONE_VALIDATION)
    }

    private fun initValidateButton() {
        view.btn_code_validation_validate.text = context.getString(R.string.ACTION_VALIDATE)

        // The button starts disabled with no click listener; one is set only after a code passes
        // the checks.
        disableValidateButton()
    }


    /* --- Manage clicks --------------------------------------------------------- */

    private fun manageOnClickValidateButton(code: String) {
        // Each call replaces the previous listener, so a click sends the code from the most recent
        // successful check. disableValidateButton does not remove this listener.
        view.btn_code_validation_validate.setOnClickListener {
            listener.onClickValidateCode(code)
        }
    }










    /* --- Manage view visibility ------------------------------------------------ */

    internal fun enableValidateButton(code: String) {
        val button = view.btn_code_validation_validate
        button.enable()

        // The button is enabled first, then the listener is bound to this code.
        manageOnClickValidateButton(code)
    }

    internal fun disableValidateButton() {
        val button = view.btn_code_validation_validate
        button.disable()
    }


}
