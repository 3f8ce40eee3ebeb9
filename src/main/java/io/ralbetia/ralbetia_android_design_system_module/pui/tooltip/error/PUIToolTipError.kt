/*
 * An error-styled tooltip: once the base class has inflated its layout, it sets the alert
 * background, a warning icon tinted with the error color, and the main text color.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.error

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui.tooltip.PUIToolTip
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox

class PUIToolTipError @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : PUIToolTip(context, attributeSet){

    init {
        // getDrawable returns a nullable type, and the !! turns a null result into an exception
        // during construction.
        setToolTipBackground(ContextCompat.getDrawable(context, R.drawable.pui_background_tooltip_alert)!!)
        setToolTipIcon(getInformationIcon(context))
        setTextColor(ContextCompat.getColor(context, R.color.puiColorTextMain))
    }

    /**
     * Reuses the shared warning drawable, tinted through PUIKitToolbox with the error color
     * resource.
     */
    private fun getInformationIcon(context: Context): Drawable {
        val iconDrawable = ContextCompat.getDrawable(context, R.drawable.pui_ic_action_warning)!!
        return PUIKitToolbox.tint(context, iconDrawable, R.color.puiColorInformationError)
    }
}
