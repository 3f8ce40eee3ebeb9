/*
 * Secondary Outlined button: constructors pass the outlined style to PUIButton. The attribute
 * constructors run initView, which applies the outlined disabled drawable when needed. The
 * applyDisableStyle override also turns the text grey.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

/**
 * Use it to style a button with a Secondary Outlined appearance.
 */

class PUIButtonSecondaryOutlined : PUIButton {

    /**
     * No attributes here, so initView is skipped and a disabled state set later is not styled by
     * this constructor.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonSecondaryOutlined)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonSecondaryOutlined, attributeSet) {
        this.initView(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, R.style.RalbetiaUIKit2ButtonSecondaryOutlined, attributeSet, defStyle) {
        this.initView(attributeSet)
    }

    private fun initView(attrs: AttributeSet?) {
        // Unlike the Secondary variant, there is no null check on attrs; only the enabled flags
        // decide.
        if (!this.isEnabled || this.isDisableButClickable) {
            this.applyDisableStyle(R.drawable.ralbetia2_button_primary_outlined_disabled)
        }
    }

    /**
     * Change the disable default style change color text
     * @param drawableRes The new drawable res
     */
    override fun applyDisableStyle(drawableRes: Int) {
        super.applyDisableStyle(drawableRes)
        // Set after super's work, so the grey text color wins over any text color the parent sets.
        // Every applyDisableStyle call on this class ends with grey text.
        this.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2TextGray))
    }

}
