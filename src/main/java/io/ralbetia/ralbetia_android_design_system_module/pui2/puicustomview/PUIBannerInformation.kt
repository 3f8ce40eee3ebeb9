/*
 * Presets the base banner as an information notice, with a blue rounded background, a blue-tinted
 * info icon, the Nunito message typeface and a visible close button.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIBannerInformation(
    context: Context,
    attributeSet: AttributeSet
) : PUIBanner(context, attributeSet) {

    init {
        setBannerBackground(
            ContextCompat.getDrawable(
                context,
                R.drawable.ralbetia2_block_card_rounded_blue_bkg
            )!!
        )
        setBannerIcon((ContextCompat.getDrawable(this.context, R.drawable.ic_info))!!)
        // Tinting comes after setBannerIcon, so the colour lands on the info icon rather than on
        // the one it replaced.
        setBannerIconColor((ContextCompat.getColor(this.context, R.color.selected_blue_text)))
        setBannerTextTypeface(R.font.nunito)
        showCloseButton()
    }
}
