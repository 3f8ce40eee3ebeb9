/*
 * A primary-styled button that always wraps its context in the RalbetiaUIKit2ButtonPrimary style.
 * When built from XML attributes, it reads a background colour. It swaps in the disabled drawable
 * if the button is disabled or flagged disabled-but-clickable, then sets a text colour derived
 * from that colour. The no-attribute constructor applies only the style.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.cta

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R

open class PUIButtonPrimary: io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButton {

    constructor(context: Context): super(context, R.style.RalbetiaUIKit2ButtonPrimary, null, 0) {
    }
    constructor(context: Context, attributeSet: AttributeSet?): super(context, R.style.RalbetiaUIKit2ButtonPrimary, attributeSet, 0) {
        initView(attributeSet)
    }
    constructor(context: Context, attributeSet: AttributeSet?, defStyle : Int): super(context, R.style.RalbetiaUIKit2ButtonPrimary, attributeSet, defStyle) {
        initView(attributeSet)
    }

    /**
     * Initialize the view in function of the attributes
     * @param attributeSet
     */
    private fun initView(attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.PUIButtonPrimary, 0, 0)
            // Falls back to colorPrimaryDark when the attribute is unset; the colour is only used
            // to pick the text colour, never applied as background.
            val bgColor = ta.getColor(R.styleable.PUIButtonPrimary_backgroundColor, ContextCompat.getColor(context, R.color.colorPrimaryDark))

            //Adapt the style when the button is disable
            if (!isEnabled || isDisableButClickable) {
                applyDisableStyle(R.drawable.ralbetia2_button_primary_disabled)
            }

            setAccessibleColor(bgColor)
        }
    }
}
