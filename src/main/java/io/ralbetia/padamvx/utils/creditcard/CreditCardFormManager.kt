/*
 * Drives a three-field card entry form. manageFields attaches a TextWatcher to each field that
 * reformats text as it is typed, shows the detected brand icon and moves focus from card to expiry
 * to CVV, then hides the keyboard once the CVV is full. The watchers share cardType, which the
 * card field writes and the CVV length check reads. checkFields is called afterwards to validate
 * the form and hand the digits to one of two callbacks.
 */
package io.ralbetia.padamvx.utils.creditcard

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class CreditCardFormManager(private val context: Context,
                            private val cardEdittext: EditText,
                            private val expirationEditText: EditText,
                            private val cvvEditText: EditText) {

    /**
     * Brand seen at the last card-number change; it starts as UNKNOWN, so the CVV length is 3
     * until a number is typed.
     */
    private var cardType = CreditCardType.UNKNOWN

    /**
     * Each call adds another set of listeners, so it is meant to run once per form.
     */
    fun manageFields() {
        manageCardNumberField(cardEdittext, expirationEditText)
        manageExpirationDateField(expirationEditText, cvvEditText)
        manageSecurityCodeField(cvvEditText)
    }

    fun checkFields(validFields: (cardNumber: String, month: String, year: String, securityCode: String) -> Unit,
                    incorrectFields: (title: String, message: String) -> Unit) {
        // Empty fields and failed format checks report the same title and message; only
        // isValidContent also puts an inline error on a field.
        when {
            Toolbox.isEmptyField(cardEdittext, expirationEditText, cvvEditText) -> {
                val errorTitle = context.getString(R.string.FLOW_HELPER_ERROR_NO_PAYMENT)
                val errorMessage = context.getString(R.string.FLOW_HELPER_ERROR_NO_CB)
                incorrectFields(errorTitle, errorMessage)
            }
            // The getters below rely on isValidContent having passed, because they cut the expiry
            // text at fixed indices.
            isValidContent() -> validFields(getCardNumber(), getExpirationMonth(), getExpirationYear(), getSecurityCode())
            else -> {
                val errorTitle = context.getString(R.string.FLOW_HELPER_ERROR_NO_PAYMENT)
                val errorMessage = context.getString(R.string.FLOW_HELPER_ERROR_NO_CB)
                incorrectFields(errorTitle, errorMessage)
            }
        }
    }

    private fun manageExpirationDateField(expirationEditText: EditText, nextEditText: EditText) {
        expirationEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // no op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no op
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each setText inside formatExpirationDate fires this same watcher again with the
                // new text, so every formatting step has to leave text it will not change a second
                // time.
                CreditCardParser.formatExpirationDate(expirationEditText, s, start, before, count)

                //Go to CVV field
                if (s.toString().length == 5) {
                    // Five characters is a complete MM/YY entry.
                    nextEditText.requestFocus()
                }
            }

        })
    }

    private fun manageCardNumberField(cardEdittext: EditText, nextEditText: EditText) {
        cardEdittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //no op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //no op
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Brand comes from the leading digits; for example, "37" gives AMEX and "4" gives
                // VISA.
                var type = getCardType(s)

                if (s.toString().isEmpty()) {
                    type = CreditCardType.UNKNOWN
                }

                //Set card type drawable
                setCardTypeIcon(cardEdittext, type.icon)

                //Format text in groups depending on the card type
                val formattedField = CreditCardParser.formatCardNumber(s, cardType)
                // Formatting uses cardType from the previous change, because it is only updated
                // below. When the text differs, setText re-enters this watcher, which then finds
                // the text already formatted and skips it, and the cursor moves to the end.
                if (s.toString() != formattedField) {
                    cardEdittext.setText(formattedField)
                    cardEdittext.setSelection(formattedField.length)
                }

                // Stored after formatting, so the focus check below and the CVV watcher both see
                // the new brand.
                cardType = type

                //Go to Expiration date field
                if (s.toString().length == CreditCardParser.formatCardLength(cardType)) {
                    // Moves on when the formatted length is reached: 17 for AMEX, 19 for VISA,
                    // MASTERCARD and MAESTRO, and 23 for UNKNOWN.
                    nextEditText.requestFocus()
                }
            }

        })
    }

    private fun manageSecurityCodeField(cvvEdittext: EditText) {
        cvvEdittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //no op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //no op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Finish / hide keyboard on cvv
                if (s.toString().length == CreditCardParser.formatSecurityCodeLength(cardType)) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the keyboard once the CVV reaches 4 digits for AMEX or 3 otherwise,
                    // using the cvvEditText field, which is the same view manageFields passes in.
                    imm.hideSoftInputFromWindow(cvvEditText.windowToken, 0)
                }
            }

        })
    }

    private fun setCardTypeIcon(cardEdittext: EditText, icon: Int) {
        // Places the icon at the start of the field, with padding that keeps it apart from the
        // text.
        cardEdittext.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        cardEdittext.compoundDrawablePadding = cardEdittext.context.resources.getDimensionPixelSize(R.dimen.WheelMargins)
    }

    private fun getCardType(card: CharSequence): CreditCardType {
        // Prefixes are tested in this order and the first match wins; anything else, including
        // empty text, is UNKNOWN.
        if (card.toString().startsWith("34") || card.toString().startsWith("37")) {
            return CreditCardType.AMEX
        } else if (card.toString().startsWith("50") || card.toString().startsWith("67") || card.toString().startsWith("06")) {
            return CreditCardType.MAESTRO
        } else if (card.toString().startsWith("8")
                || card.toString().startsWith("51") || card.toString().startsWith("52") || card.toString().startsWith("53")
                || card.toString().startsWith("54") || card.toString().startsWith("55")) {
            return CreditCardType.MASTERCARD
        } else if (card.toString().startsWith("4")) {
            return CreditCardType.VISA
        }
        return CreditCardType.UNKNOWN
    }

    private fun getCardNumber(): String {
        // Drops the grouping spaces, so "4111 1111 1111 1111" becomes "4111111111111111".
        return cardEdittext.text.trim().toString().replace(" ", "")
    }

    private fun getExpirationMonth(): String {
        // Takes characters 0 and 1 of MM/YY.
        return expirationEditText.text.toString().substring(0..1)
    }

    private fun getExpirationYear(): String {
        // Takes everything after the slash at index 2, so the year has as many digits as were
        // typed.
        return expirationEditText.text.toString().substring(3..expirationEditText.text.toString().lastIndex)
    }

    private fun getSecurityCode(): String {
        return cvvEditText.text.trim().toString()
    }

    private fun isValidContent(): Boolean {
        return when {
            // Only lengths are checked, expiry first, and the check stops at the first short
            // field, so each call sets an inline error on at most one field.
            expirationEditText.text.trim().length < 5 -> {
                expirationEditText.error = context.getString(R.string.FLOW_HELPER_INVALID_FORMAT)
                false
            }
            cvvEditText.text.trim().length < 3 -> {
                cvvEditText.error = context.getString(R.string.FLOW_HELPER_INVALID_FORMAT)
                false
            }
            else -> true
        }
    }
}
