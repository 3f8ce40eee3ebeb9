/*
 * Presets the base banner as an error alert, with a pink rounded background, an error icon, 16sp
 * message text and no close button, all applied after the base init has inflated the layout.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIBannerAlert(
    context: Context,
    attributeSet: AttributeSet
) : PUIBanner(context, attributeSet) {

    init {
        setBannerBackground(
            ContextCompat.getDrawable(
                context,
                R.drawable.ralbetia2_block_card_rounded_pink
            )!!
        )
        setBannerIcon((ContextCompat.getDrawable(this.context, R.drawable.ic_error))!!)
        setBannerTextSize(16f)
        hideCloseButton()
    }

}
