/*
 * Secondary-styled button: each constructor passes the Secondary style to PUIButton. The two
 * constructors that receive XML attributes then run initView, which sets the disabled drawable and
 * the accessible color.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Use it to style a button with a Secondary appearance.
 */

class PUIButtonSecondary : PUIButton {

    /**
     * Built from code without attributes, so initView is not called and neither the disabled
     * drawable nor the accessible color is applied.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonSecondary)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonSecondary, attributeSet) {
        initView(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, R.style.RalbetiaUIKit2ButtonSecondary, attributeSet, defStyle) {
        initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            // Disabled buttons and disabled-but-clickable buttons get the same disabled drawable.
            if (!this.isEnabled || this.isDisableButClickable) {
                this.applyDisableStyle(R.drawable.ralbetia2_button_primary_disabled)
            }
            val colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark)
            // Applied whether or not the button is disabled, as long as attributes were supplied.
            setAccessibleColor(colorPrimaryDark)
        }
    }


}
