/*
 * Fills one rating row: bindView sets the title text in gray at a text size of 14, then sets the
 * rating bar from an integer score.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratelist

import android.view.View

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateVH(
    private val container: View
) : RecyclerView.ViewHolder(container) {

    fun bindView(title: String, value: Int) {
        initRateTitle(title)
        initRateBar(value)
    }

    private fun initRateTitle(title: String) {
        // The color and size are set again on every bind, so a recycled row gets the same styling
        // as a new one.
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rating_title).setTextColor(
            ContextCompat.getColor(
                container.context,
                R.color.ralbetiaColor2TextGray
            )
        )
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rating_title).textSize = 14f
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rating_title).text = title
    }

    private fun initRateBar(value: Int) {
        // The integer score becomes the bar's float rating, so 4 sets 4.0.
        container.findViewById<AppCompatRatingBar>(R.id.rate_bar).rating = value.toFloat()
    }
}
