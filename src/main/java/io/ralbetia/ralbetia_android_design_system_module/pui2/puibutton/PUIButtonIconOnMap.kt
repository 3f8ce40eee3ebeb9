/*
 * Map-styled icon button that applies the on-map style. When built from XML attributes with the
 * enabled attribute false, it swaps in the disabled background and the grey icon.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton

import android.content.Context
import android.util.AttributeSet
import io.ralbetia.ralbetia_android_design_system_module.R

class PUIButtonIconOnMap : PUIButtonIcon{
    /**
     * Without attributes neither initView runs, so isEnable stays false but no disabled style is
     * applied.
     */
    constructor(context: Context) : super(context, R.style.RalbetiaUIKit2ButtonIconOnMap)

    constructor(context: Context, attrs: AttributeSet) : super(context, R.style.RalbetiaUIKit2ButtonIconOnMap, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, R.style.RalbetiaUIKit2ButtonIconOnMap, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            if (!isEnable) {
                applyDisableStyle(R.drawable.ralbetia2_button_icon_on_map_disabled)
            }
        }
    }
}
