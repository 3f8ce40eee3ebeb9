/*
 * Binds one thumbnail rating row by setting the title view to gray with the given text, and the
 * rating bar to the integer score as a float.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist

import android.view.View

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateThumbnailVH(
    private val container: View
) : RecyclerView.ViewHolder(container) {
    private var mTitle: String? = null
    private var mValue: Int = 0

    fun bindView(title: String, value: Int) {
        mTitle = title
        mValue = value
        initRateTitle(title)
        initRateBar(value)
    }

    private fun initRateTitle(title: String) {
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rate_title)
            .setTextColor(ContextCompat.getColor(container.context, R.color.ralbetiaColor2TextGray))
        // This overwrites the text that RateThumbnailAdapter put in tv_rate_title when the row was
        // created.
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rate_title).text = title
    }

    private fun initRateBar(value: Int) {
        // A score of 3 becomes a rating of 3.0.
        container.findViewById<AppCompatRatingBar>(R.id.rate_bar).rating = value.toFloat()
    }
}
