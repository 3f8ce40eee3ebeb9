/*
 * Primary text button that reads a background color attribute, defaulting to colorPrimaryDark. It
 * applies the primary disabled background when the view is disabled or flagged
 * disabled-but-clickable, and sets a text color that contrasts with that color.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIButtonPrimary : PUIButton{
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonPrimary)

    constructor(context: Context, attrs: AttributeSet?) : super(context, R.style.RalbetiaUIKit2ButtonPrimary, attrs) {
        this.initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonPrimary, attrs, defStyleAttr) {
        this.initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PUIButtonPrimary, 0, 0)
            val colorBackground = typedArray.getColor(R.styleable.PUIButtonPrimary_backgroundColor, ContextCompat.getColor(context, R.color.colorPrimaryDark))

            // isDisableButClickable is already set here because the base constructor's initView
            // runs before this constructor body; isEnabled comes from the View constructor's own
            // attribute handling.
            if (!isEnabled || isDisableButClickable) {
                applyDisableStyle(R.drawable.ralbetia2_button_primary_disabled)
            }

            setAccessibleColor(colorBackground)
        }
    }
}
