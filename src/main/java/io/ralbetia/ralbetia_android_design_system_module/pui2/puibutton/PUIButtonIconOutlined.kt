/*
 * Outlined icon button that tints its icon black. When the enabled attribute is false, it applies
 * the outlined disabled background and the grey tint.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonIconOutlined : PUIButtonIcon{
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonIconOutlined)

    constructor(context: Context, attrs: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonIconOutlined, attrs) {
        this.initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonIconOutlined, attrs, defStyleAttr) {
        this.initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            // Runs before applyDisableStyle so that a disabled button ends up grey rather than
            // black.
            initIcon(R.color.ralbetiaColor2Black)

            if (!isEnable) {
                applyDisableStyle(R.drawable.ralbetia2_button_icon_outlined_disabled)
            }
        }
    }
}
