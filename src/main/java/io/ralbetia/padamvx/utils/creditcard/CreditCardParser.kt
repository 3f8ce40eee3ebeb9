/*
 * Stateless formatting helpers for the card form. Card numbers are regrouped with spaces by brand,
 * expected field lengths are looked up per brand, and saved cards are masked. Expiry input is
 * rewritten into MM/YY directly in the EditText as the user types.
 */
package io.ralbetia.padamvx.utils.creditcard

import android.widget.EditText

class CreditCardParser {

    companion object {

        //Format card number according to its type
        fun formatCardNumber(cardNumber: CharSequence, cardType: CreditCardType): String = when (cardType) {
            // Only AMEX gets its own grouping; every other type, including UNKNOWN, uses groups of
            // four.
            CreditCardType.AMEX -> formatAmexCardNumber(cardNumber)
            CreditCardType.MASTERCARD, CreditCardType.MAESTRO, CreditCardType.VISA, CreditCardType.UNKNOWN -> formatStandardCardNumber(cardNumber)
        }

        //Format card number XXXX XXXXXXX XXXX
        private fun formatAmexCardNumber(amexNumber: CharSequence): String {
            // Spaces are stripped first, then re-added before indexes 4 and 11, so 15 digits
            // become groups of 4, 7 and 4, 17 characters in all; the modulo also adds a space
            // before index 22 for longer input.
            val result = StringBuilder()
            amexNumber.toString()
                    .replace(" ", "")
                    .toCharArray()
                    .forEachIndexed { index: Int, c: Char ->
                        if (index != 0 && index == 4) {
                            result.append(" ")
                        }

                        if (index != 0 && index % 11 == 0) {
                            result.append(" ")
                        }

                        result.append(c)
                    }

            return result.toString()
        }

        //Format card number XXXX XXXX XXXX XXXX
        private fun formatStandardCardNumber(standardNumber: CharSequence): String {
            // Strips spaces, then puts one before every fourth digit, so 16 digits give 19
            // characters and 19 digits give 23.
            val result = StringBuilder()
            standardNumber.toString()
                    .replace(" ", "")
                    .toCharArray()
                    .forEachIndexed { index: Int, c: Char ->
                        if (index != 0 && index % 4 == 0) {
                            result.append(" ")
                        }

                        result.append(c)
                    }

            return result.toString()
        }

        fun formatSavedCard(cardNumber: String): String {
            // Keeps the last four characters, so "4111111111111111" gives "* 1111"; input shorter
            // than four characters makes substring throw.
            return "* ${cardNumber.substring(cardNumber.length - 4, cardNumber.length)}"
        }

        fun formatCardLength(cardType: CreditCardType): Int {
            // These lengths include the grouping spaces so they match the formatter output: 15+2,
            // 16+3 and 19+4.
            return when (cardType) {
                CreditCardType.AMEX -> 17
                CreditCardType.MASTERCARD, CreditCardType.MAESTRO, CreditCardType.VISA -> 19
                CreditCardType.UNKNOWN -> 23
            }
        }

        fun formatSecurityCodeLength(cardType: CreditCardType): Int {
            return when (cardType) {
                CreditCardType.AMEX -> 4
                CreditCardType.MASTERCARD, CreditCardType.MAESTRO, CreditCardType.VISA, CreditCardType.UNKNOWN -> 3
            }
        }

        /**
         * Called from onTextChanged with its arguments; each setText here re-enters that watcher,
         * and every branch leaves alone the text it has produced.
         */
        fun formatExpirationDate(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int) {
            val text = s.toString()
            when {
                s.length == 1 -> {
                    // A first digit above 1 can only be a one-digit month, so "5" becomes "05/",
                    // while "0" or "1" waits for a second digit.
                    val month = Integer.valueOf(text.replace("/", "").substring(0, 1))
                    if (month > 1) {
                        val str = "0$month" + "/"

                        editText.setText(str)
                        editText.setSelection(str.length)
                    }
                }
                s.length == 2 -> {

                    // A slash within the first two characters clears the field.
                    if (text.contains("/")) {
                        editText.setText("")
                        return
                    }

                    //Remove invalid month
                    val month = Integer.valueOf(text.substring(0, 2))
                    // A month above 12 keeps only its first digit, so "13" becomes "1".
                    if (month > 12) {
                        val replacedText = text.substring(0, 1)
                        editText.setText(replacedText)
                        editText.setSelection(replacedText.length)
                    } else if (start == 1 && before == 0 && count == 1) {
                        val str = String.format("%02d", month) + "/"
                        editText.setText(str)
                        editText.setSelection(str.length)
                    }
                }
                s.length > 2 -> {
                    if (text.contains("/")) {
                        // Longer text may keep its slash only at index 2; otherwise the field is
                        // cleared.
                        if (text.indexOf("/") != 2) {
                            editText.setText("")
                        }
                    } else {
                        // Text without a slash, such as a pasted "1234", is split after two digits
                        // into "12/34".
                        val month = text.substring(0, 2)
                        val year = text.substring(2, text.length)

                        val str = month + "/" + year
                        editText.setText(str)
                        editText.setSelection(str.length)
                    }
                }
            }
        }
    }
}
