/*
 * Holds one rating row made of a title and a RatingBar, and acts as that bar's change listener.
 * bindView stores the field id and title, styles the title, then resets the bar. Every later
 * change is forwarded to the delegate together with the stored id.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

import android.view.View
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.utils.setBoldText
import kotlinx.android.synthetic.main.item_rate_field.view.*

class RateFieldVH(private val container: View,
                  private val listener: RateFieldDelegate): RecyclerView.ViewHolder(container), RatingBar.OnRatingBarChangeListener {

    private lateinit var mFieldId: String
    private lateinit var mFieldTitle: String

    // Reports every change under the id set by the latest bindView, and does not check fromUser.
    override fun onRatingChanged(ratingBar: RatingBar?, value: Float, fromUser: Boolean) {
        listener.onRatingBarChange(value, mFieldId)
    }

    // The id is stored before initRateBar attaches the listener, so callbacks already carry this
    // row's field id.
    fun bindView(id: String, title: String) {
        mFieldId = id
        mFieldTitle = title
        initRateTitle(title)
        initRateBar()
    }

    private fun initRateTitle(title:String) {
        container.tv_rate_title.setTextColor(ContextCompat.getColor(container.context, R.color.ralbetiaColor2Black))
        container.tv_rate_title.setBoldText()
        container.tv_rate_title.textSize = 16f
        container.tv_rate_title.text = title
    }

    private fun initRateBar() {
        // The rating is reset on every bind, so a recycled row does not show the previous field's
        // value.
        container.rating_bar.rating = 0f
        container.rating_bar.onRatingBarChangeListener = this
    }
}
