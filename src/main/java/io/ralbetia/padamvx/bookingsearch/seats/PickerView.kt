/*
 * Builds one labelled seat counter row: the constructor inflates the row, adds it to the given
 * parent, and fills it in at once. The title and subtitle color go on the row's bold text view. A
 * plus-or-minus control is then created inside the row's container with the given bounds, starting
 * value and type string, and that control receives the listener.
 */
package io.ralbetia.padamvx.bookingsearch.seats

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextViewSimpleBold
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusView

class PickerView(
    private val context: Context,
    private val listener: PlusOrMinusDelegate,
    parent: ViewGroup,
    private val viewType: String,
    private val seatTitle: String,
    private val minValue: Int,
    private val maxValue: Int,
    private val currentValue: Int = 0
) {
    /**
     * Inflated without attaching, so the row itself is returned for the lookups below; `init` then
     * adds it to `parent` exactly once.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.item_seat, parent, false)

    init {
        parent.addView(view)

        initSeatTitle()
        initPlusOrMinusView()
    }

    /**
     * Set the seat title
     */
    private fun initSeatTitle() {
        view.findViewById<PUITextViewSimpleBold>(R.id.tv_seat_title).text = seatTitle
        view.findViewById<PUITextViewSimpleBold>(R.id.tv_seat_title).setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.colorSubtitle
            )
        )
    }

    /**
     * Set the view plus or minus for number selection
     */
    private fun initPlusOrMinusView() {
        // The control object is not stored; the container and the listener are handed to its
        // constructor.
        PlusOrMinusView(
            context,
            view.findViewById<LinearLayout>(R.id.view_plus_or_minus_passengers),
            minValue,
            maxValue,
            currentValue,
            viewType,
            listener
        )
    }
}
