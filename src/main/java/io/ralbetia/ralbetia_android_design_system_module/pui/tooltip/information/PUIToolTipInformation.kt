/*
 * An information-styled tooltip: after the base class inflates its layout, it sets the information
 * background and uses the link color for both the text and the icon tint.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.information

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.PUIToolTip
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

class PUIToolTipInformation @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : PUIToolTip(context, attributeSet){

    init {
        setToolTipBackground(ContextCompat.getDrawable(context, R.drawable.pui_background_tooltip_information)!!)
        setToolTipIcon(getInformationIcon(context))
        setTextColor(ContextCompat.getColor(context, R.color.puiColorInformationLink))
    }

    /**
     * Loads the same warning drawable as PUIToolTipError; only the tint color resource, here the
     * link color, tells the two icons apart.
     */
    private fun getInformationIcon(context: Context): Drawable {
        val iconDrawable = ContextCompat.getDrawable(context, R.drawable.pui_ic_action_warning)!!
        return PUIKitToolbox.tint(context, iconDrawable, R.color.puiColorInformationLink)
    }
}
