/*
 * Outlined primary button that, when disabled or flagged disabled-but-clickable, applies the
 * outlined disabled background and grey text; otherwise nothing in this class changes its colors.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonPrimaryOutlined : PUIButton{
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined)

    constructor(context: Context, attrs: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined, attrs) {
        this.initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonPrimaryOutlined, attrs, defStyleAttr) {
        this.initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            if (!isEnabled || isDisableButClickable) {
                applyDisableStyle(R.drawable.ralbetia2_button_primary_outlined_disabled)
            }
        }
    }

    /**
     * Overridden to add grey text after the background. The base class never calls
     * applyDisableStyle itself, so this runs only from initView, after the base constructor has
     * finished.
     */
    override fun applyDisableStyle(styleResId: Int) {
        super.applyDisableStyle(styleResId)
        setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2TextGray))
    }
}
