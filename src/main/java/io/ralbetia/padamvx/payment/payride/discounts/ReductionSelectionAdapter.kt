/*
 * Turns a list of reductions into RecyclerView rows, one per reduction, each showing a counter or
 * a not-available label. Each holder gets the info list and the listener when it is created, while
 * maxValue is read again at every bind.
 */
package io.ralbetia.padamvx.payment.payride.discounts

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate

class ReductionSelectionAdapter(
    private val context: Context,
    private val reductionProfiles: List<PReduction>,
    var reductionInfos: List<PReductionInfo>,
    var maxValue: Int,
    private val listener: PlusOrMinusDelegate
) : RecyclerView.Adapter<ReductionSelectionPickerVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReductionSelectionPickerVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_reduction_schemes_selection, parent, false)
        return ReductionSelectionPickerVH(context, view, reductionInfos, listener)
    }

    override fun onBindViewHolder(holder: ReductionSelectionPickerVH, position: Int) {
        // Because maxValue is read here, a changed value appears once the rows are bound again.
        holder.bindView(reductionProfiles[position], maxValue)
    }

    override fun getItemCount(): Int {
        return reductionProfiles.size
    }
}
