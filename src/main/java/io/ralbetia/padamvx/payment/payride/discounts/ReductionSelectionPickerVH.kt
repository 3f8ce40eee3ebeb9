/*
 * Fills one reduction row: the reduction's name goes into the title, and its id is looked up in
 * the info list. A matching entry makes the row available and supplies the starting count for a
 * counter view. Without a match, the counter is removed and a not-available label is shown
 * instead.
 */
package io.ralbetia.padamvx.payment.payride.discounts

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusView
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class ReductionSelectionPickerVH(
    private val context: Context,
    private val container: View,
    private val reductionsInfo: List<PReductionInfo>,
    private val listener: PlusOrMinusDelegate
) : RecyclerView.ViewHolder(container) {

    fun bindView(reduction: PReduction, maxValue: Int) {
        initDiscountProfileName(reduction)
        // Example: if the infos hold id 3 with 2 passengers, reduction 3 gets a counter starting
        // at 2, while reduction 5 is marked not available and its default of 0 goes unused.
        initDiscountProfileCount(reduction, checkIfDiscountIsAvailable(reduction.id), getDiscountCurrentValue(reduction.id), maxValue)
    }

    private fun initDiscountProfileName(reduction: PReduction) {
        container.findViewById<TextView>(R.id.tv_reduction_schemes_title).text = reduction.name
    }

    private fun initDiscountProfileCount(reduction: PReduction, isApplicable: Boolean, currentValue: Int, maxValue: Int) {
        // Both branches set the visibility of both views, because a recycled holder can arrive in
        // either state.
        if (isApplicable) {
            container.findViewById<TextView>(R.id.tv_not_available).remove()
            container.findViewById<LinearLayout>(R.id.view_plus_or_minus_reduction_schemes).show()
            initPlusOrMinusView(reduction, currentValue, maxValue)
        } else {
            container.findViewById<TextView>(R.id.tv_not_available).show()
            container.findViewById<TextView>(R.id.tv_not_available).text = context.getString(R.string.LABEL_NOT_AVAILABLE)
            container.findViewById<LinearLayout>(R.id.view_plus_or_minus_reduction_schemes).remove()
        }
    }

    private fun initPlusOrMinusView(reduction: PReduction, currentValue: Int, maxValue: Int) {
        // A new PlusOrMinusView is built over the same layout on every bind, with 0, maxValue, the
        // current count, the reduction id as text and the shared listener.
        PlusOrMinusView(context, container.findViewById<LinearLayout>(R.id.view_plus_or_minus_reduction_schemes), 0, maxValue, currentValue, reduction.id.toString(), listener)
    }

    private fun checkIfDiscountIsAvailable(discountId: Int): Boolean {
        return reductionsInfo.any { discountId == it.reductionId }
    }

    private fun getDiscountCurrentValue(discountId: Int): Int {
        // If several entries share one id, the first one wins; if none matches, the count is 0.
        return reductionsInfo.firstOrNull { discountId == it.reductionId }?.passengersNumber ?: 0
    }
}
