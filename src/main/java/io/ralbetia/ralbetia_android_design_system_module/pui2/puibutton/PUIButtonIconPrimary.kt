/*
 * Primary icon button that tints its icon white and greys it when the enabled attribute is false.
 * Finally it retints the icon with a color that PUIKitToolbox picks to contrast with
 * colorPrimaryDark.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonIconPrimary : PUIButtonIcon{
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary)

    constructor(context: Context, attrs: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary, attrs) {
        this.initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonIconPrimary, attrs, defStyleAttr) {
        this.initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            initIcon(R.color.ralbetiaColor2White)

            if (!isEnable) {
                applyDisableStyle(R.drawable.ralbetia2_button_icon_primary_disabled)
            }

            val backgroundColor = ContextCompat.getColor(context, R.color.colorPrimaryDark)
            // Called last, so its tint is applied after both the white and the disabled grey; it
            // takes the resolved color value, not a resource id.
            setAccessibleColor(backgroundColor)
        }
    }
}
