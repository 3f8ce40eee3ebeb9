/*
 * Binds the field to a String property. setReference copies the property's value into the text,
 * then adds a watcher that writes the full text back to the property after each edit and calls
 * action. action is read at call time, so reassigning it takes effect.
 */
package io.ralbetia.ralbetia_android_design_system_module.puiedittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

import io.ralbetia.ralbetia_android_design_system_module.R

import kotlin.reflect.KMutableProperty0

/**
 * PUIKit EditText basic
 */
class PUIEdittextInformation @JvmOverloads constructor(
        context: Context,
        var action: () -> Unit,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = R.style.RalbetiaUIKitSimpleEditText
) : EditText(context, attrs, defStyle, defStyleRes) {

    private var referenceValue: KMutableProperty0<String>? = null

    fun setReference(referenceValue: KMutableProperty0<String>) {

        this.referenceValue = referenceValue
        this.setText(referenceValue.get())
        // The watcher is added after setText, so loading the initial value neither writes to the
        // property nor triggers action.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                referenceValue.set(s.toString())
                action()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }
}
