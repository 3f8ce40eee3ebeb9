/*
 * Builds a sign-up form whose input items come from server parameters and string resources. Each
 * item is handed a reference to a property of this object, and the items are collected into items
 * in a fixed display order. Kotlin runs the property initializers and the three init blocks top to
 * bottom, so the consent messages and the optional passport item exist before the items list is
 * assembled. Callers check the form through isValid and areSamePasswords, and pass server-side
 * field errors back through setErrors; each of these first clears existing error text.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.content.Context
import android.text.InputType
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.padamvx.utils.formular.clearAllFormErrorContent
import io.ralbetia.padamvx.utils.formular.getError
import io.ralbetia.utils.isNotNullOrEmpty
import org.json.JSONObject

class SignUpFormular(val context: Context) : Formular {

    override var title: String = "SignUp"
    override var items: ArrayList<FormularItem> = ArrayList()

    var email: String = ""
    var password: String = ""
    var confirmPassword: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var phoneNumber: String = ""
    private val termAcceptanceMessage: String
    private val marketOptInMessage: String

    init {
        // A server message is used only when it is neither null nor empty. Otherwise the local
        // resource text is used, and the opt-in text has its placeholder filled with a fixed name.
        termAcceptanceMessage = if (ParametersManager.serverParameters.userSettings.termsAcceptanceMessage.isNotNullOrEmpty()) ParametersManager.serverParameters.userSettings.termsAcceptanceMessage!! else context.getString(R.string.TEXT_TERM_AND_CONDITIONS)
        marketOptInMessage = if (ParametersManager.serverParameters.userSettings.marketOptInMessage.isNotNullOrEmpty()) ParametersManager.serverParameters.userSettings.marketOptInMessage!! else String.format(context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT), "ExampleTransit")

    }

    var passportId: String = ""

    private var isValidPhoneNumber: Boolean = false
    var termsOfUse: Boolean = false
    var marketOptIn: Boolean = false

    /**
     * Each text field receives an input type, a hint and a reference to the property holding its
     * value.
     */
    private val mEmailForm = FormularItem.textInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, context.getString(R.string.PLACEHOLDER_EMAIL), this::email)
    private val mPasswordForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_PASSWORD), this::password)
    private val mConfirmedPasswordForm = FormularItem.textInput(InputType.TYPE_TEXT_VARIATION_PASSWORD, context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD), this::confirmPassword)
    /**
     * The hint calls below run during construction and rely only on context and server parameters.
     */
    private val mFirstNameForm = FormularItem.textInput(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT, getFirstNameHint(), this::firstName)
    private val mLastNameForm = FormularItem.textInput(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT, getLastNameHint(), this::lastName)
    private val mPhoneNumberForm = FormularItem.phoneNumberField(this::phoneNumber, this::isValidPhoneNumber)
    /**
     * This depends on termAcceptanceMessage already being set by the first init block, which runs
     * earlier in declaration order.
     */
    private var mTermsOfUseCheckBoxForm = FormularItem.checkbox(termAcceptanceMessage, this::termsOfUse, context.getString(R.string.ACTION_KNOWMORE), ParametersManager.serverParameters.contact.cvgUrl)
    /**
     * The opt-in box is marked optional and does not need to be ticked; isValid never reads
     * marketOptIn.
     */
    private val mMarketOptInCheckBoxForm = FormularItem.checkbox(marketOptInMessage, this::marketOptIn, tagText = context.getString(R.string.LABEL_OPTIONAL), isOptional = true)
    private var mPassportIdForm: FormularItem? = null


    init {
        // The passport item is created only when the server marks passport info as required;
        // otherwise it stays null.
        if (isPassportIdEnabled()) {
            mPassportIdForm = FormularItem.textInput(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT, context.getString(R.string.PLACEHOLDER_PASSPORT), this::passportId)
        }
    }

    private fun getLastNameHint(): String {
        // When the private last name setting is on, this hint and getFirstNameHint switch
        // together.
        return if (hasPrivateLastName()) "Nom (Privé)" else context.getString(R.string.PLACEHOLDER_LASTNAME)
    }

    private fun getFirstNameHint(): String {
        return if (hasPrivateLastName()) "Alias" else context.getString(R.string.PLACEHOLDER_FIRSTNAME)
    }

    private fun hasPrivateLastName(): Boolean {
        return ParametersManager.serverParameters.userSettings.privateLastName.isEnable
    }

    private fun isPassportIdEnabled(): Boolean {
        // A missing passportInfo counts as not required.
        return ParametersManager.serverParameters.signupFeatures.user.passportInfo?.isRequired ?: false
    }

    init {
        items.add(mEmailForm)
        items.add(mPasswordForm)
        items.add(mConfirmedPasswordForm)
        items.add(mFirstNameForm)
        items.add(mLastNameForm)
        // This repeats the check made when the passport item was created, which is why the
        // non-null assertion below applies. The passport field sits between the last name and
        // phone fields.
        if (isPassportIdEnabled()) {
            items.add(mPassportIdForm!!)
        }
        items.add(mPhoneNumberForm)
        items.add(mTermsOfUseCheckBoxForm)
        items.add(mMarketOptInCheckBoxForm)
    }

    /**
     * With null errors, every field is simply left cleared. Otherwise each listed field gets
     * whatever getError returns for its key, such as confirmation_password for the confirm field.
     * The phone and checkbox items receive no error text here.
     */
    override fun setErrors(errors: JSONObject?) {
        clearAllFormErrorContent()
        errors?.let {
            mEmailForm.errorText = getError(errors, "email")
            mPasswordForm.errorText = getError(errors, "password")
            mConfirmedPasswordForm.errorText = getError(errors, "confirmation_password")
            mFirstNameForm.errorText = getError(errors, "first_name")
            mLastNameForm.errorText = getError(errors, "last_name")
            if (isPassportIdEnabled()) {
                mPassportIdForm?.let {
                    it.errorText = getError(errors, "passport_id")
                }
            }
        }
    }

    override fun isValid(): Boolean {
        // Clearing first removes stale server errors even when the check fails.
        clearAllFormErrorContent()
        return areNotEmpty() && areTermsAccepted()
    }

    private fun areNotEmpty(): Boolean {
        // The passport ID counts only when it is enabled: if enabled and passportId is empty, the
        // result is false; if disabled, passportId is ignored.
        return email.isNotEmpty() && password.isNotEmpty() && confirmPassword.isNotEmpty() && firstName.isNotEmpty() && lastName.isNotEmpty() && phoneNumber.isNotEmpty() && !(isPassportIdEnabled() && passportId.isEmpty())
    }

    private fun areTermsAccepted(): Boolean {
        return termsOfUse
    }

    /**
     * isValid does not call this, so callers must compare the passwords separately. The comparison
     * is exact and case-sensitive. On a mismatch, every error is cleared and only the confirm
     * field shows the failure text.
     */
    fun areSamePasswords(): Boolean {
        if (password != confirmPassword) {
            clearAllFormErrorContent()
            mConfirmedPasswordForm.errorText = context.getString(R.string.FLOW_HELPER_FAILURE_PASSWORD)
            return false
        }
        return true
    }
}
