/*
 * Button whose background switches between an enabled-looking drawable and a disabled-looking one.
 * The two constructors that take an attribute set read isDisableButClickable from the PUIButton
 * styleable, and when it is true they call setDisableButClickable(true). Callers can also call
 * that method later. It changes only the background, so the enabled state and click handling stay
 * with the framework.
 */
package io.ralbetia.ralbetia_android_design_system_module.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Button themed by RalbetiaUIKitButtonValidate. It can show a disabled-looking background while still
 * taking clicks.
 */
@Deprecated(message = "PUIButtonValidate is deprecated, please think about using pui2.puibutton.PUIButtonPrimary instead")
class PUIButtonValidate : AppCompatButton {
    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonValidate), null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonValidate), attributeSet, 0) {
        initView(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(ContextThemeWrapper(context, R.style.RalbetiaUIKitButtonValidate), attributeSet, defStyle) {
        initView(attributeSet)
    }

    private fun initView(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PUIButton, 0, 0)
            val isDisableButClickable = typedArray.getBoolean(R.styleable.PUIButton_isDisableButClickable, false)

            // A false value leaves the background set by the theme or XML, instead of forcing the
            // enabled drawable.
            if (isDisableButClickable) {
                setDisableButClickable(true)
            }
        }
    }

    /**
     * Passing false applies ralbetia_validate_button_enable, which replaces any background set by
     * the XML or the theme. Either call leaves click handling unchanged.
     */
    fun setDisableButClickable(isDisableButClickable: Boolean) {
        if (isDisableButClickable) {
            setBackgroundResource(R.drawable.ralbetia_validate_button_disable)
        } else {
            setBackgroundResource(R.drawable.ralbetia_validate_button_enable)
        }
    }
}
