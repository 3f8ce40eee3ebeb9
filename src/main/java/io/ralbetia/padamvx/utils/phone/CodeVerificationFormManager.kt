/*
 * Links four one-character EditTexts into a code-entry form. Typing moves focus to the next field,
 * the delete key moves it back, and callbacks report whether all four fields hold text.
 * manageFields must run once to attach these listeners. checkFields later confirms that each field
 * holds at most one digit. It then passes on either the joined four-character code or a French
 * error title and message.
 */
package io.ralbetia.padamvx.utils.phone

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText

class CodeVerificationFormManager(
    private val edt1: EditText,
    private val edt2: EditText,
    private val edt3: EditText,
    private val edt4: EditText
) {

  /**
   * The first field has no previous field and the last has no next one, so focus stops at both
   * ends. Calling this again adds a second text watcher to each field.
   */
  fun manageFields(ready: () -> Unit, notReady: () -> Unit) {
    manageEditText(null, edt1, edt2, ready, notReady)
    manageEditText(edt1, edt2, edt3, ready, notReady)
    manageEditText(edt2, edt3, edt4, ready, notReady)
    manageEditText(edt3, edt4, null, ready, notReady)
  }

  private fun manageEditText(
    previousEdt: EditText?,
    currentEdt: EditText,
    nextEdt: EditText?,
    ready: () -> Unit,
    notReady: () -> Unit
  ) {
    manageInput(currentEdt, nextEdt, ready, notReady)
    manageKeyboard(previousEdt, currentEdt)
  }

  private fun manageInput(edt: EditText, nextEdt: EditText?, ready: () -> Unit, notReady: () -> Unit) {
    edt.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {}

      override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

      // Calls ready or notReady on every change, so the caller sees the state switch as soon as
      // any field is filled or emptied.
      override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        // Keep only the last typed character
        if (charSequence.toString().length > 1) {
          // Typing "8" into a field that holds "3" leaves "8". The setText call runs this callback
          // again with one character, which then moves focus and rechecks.
          edt.setText(charSequence?.get(charSequence.length - 1).toString())
          edt.setSelection(1)
        }
        if (charSequence.toString().length == 1) {
          nextEdt?.requestFocus()
        }
        if (isNotEmptyFields()) ready() else notReady()
      }
    })
  }

  private fun manageKeyboard(previousEdt: EditText?, currentEdt: EditText) {
    // The key action is not checked, so both the press and the release of delete move focus.
    // Returning false lets the event continue to the field.
    currentEdt.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_DEL && previousEdt != null) {
              previousEdt.requestFocus()
            }
            false
    }
  }

  fun checkFields(
    validFields: (String) -> Unit,
    invalidFields: (String, String) -> Unit
  ) {
    if (isValidContent(edt1, edt2, edt3, edt4)) {
      validFields(
        StringBuilder().also {
          it.append(edt1.text.toString())
          it.append(edt2.text.toString())
          it.append(edt3.text.toString())
          it.append(edt4.text.toString())
        }.toString()
      )
    } else {
      invalidFields(
        "Format non reconnu",
        "Le code de récupération doit être composé de 4 chiffres"
      )
    }
  }

  /**
   * Stops at the first field that is longer than one character, marking it with an error, or that
   * holds non-digits. An empty field passes both checks.
   */
  private fun isValidContent(vararg edt: EditText): Boolean {
    edt.forEach { editText ->
      if (editText.text.toString().length > 1) {
        editText.error = "format invalide"
        return false
      }
      if (!TextUtils.isDigitsOnly(editText.text.toString()))
        return false
    }
    return true
  }

  /**
   * Checks only that every field has text, not that the text is a digit.
   */
  internal fun isNotEmptyFields(): Boolean {
    return edt1.text.isNotEmpty() && edt2.text.isNotEmpty() && edt3.text.isNotEmpty() && edt4.text.isNotEmpty()
  }

}
