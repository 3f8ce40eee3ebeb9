/*
 * Binds one proposition reduction into an invoice row, branching on the reduction type.
 * Subtraction rows are read-only: the remove button is always hidden, and the title and amount are
 * drawn in black. Their title formats the reduction name with the passenger count, and their
 * amount is the discounted price. Percentage rows show the name followed by "xN" and the total
 * discount with a minus sign. They get a remove button only when the adapter is editable.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views.reduction

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.invoice.views.InvoiceViewDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove

class InvoiceReductionVH(
    private val container: View,
    private val listener: InvoiceViewDelegate?,
    private val editable: Boolean
) : RecyclerView.ViewHolder(container) {

    fun bindView(propositionReduction: PRidePropositionReduction) {
        initView(propositionReduction)
    }

    private fun initView(propositionReduction: PRidePropositionReduction) {
        // The when covers both reduction types, and the name and amount helpers switch on the same
        // type again.
        when(propositionReduction.reduction.reductionType) {
            PReduction.ReductionType.SUBSTRACTION -> initFlatFareView(propositionReduction)
            PReduction.ReductionType.PERCENTAGE -> initDiscountView(propositionReduction)
        }
    }

    private fun initFlatFareView(propositionReduction: PRidePropositionReduction) {
        hideDeleteReductionButton()
        initReductionName(propositionReduction)
        initReductionAmount(propositionReduction)

        container.findViewById<TextView>(R.id.tv_title).setTextColor(
            ContextCompat.getColor(container.context, R.color.ralbetiaColor2Black))
        container.findViewById<TextView>(R.id.tv_amount).setTextColor(
            ContextCompat.getColor(container.context, R.color.ralbetiaColor2Black))
    }

    private fun initDiscountView(propositionReduction: PRidePropositionReduction) {
        // editable matters only for percentage rows; subtraction rows ignore it.
        if (editable) manageRemoveButton(propositionReduction.reduction.id)
        else hideDeleteReductionButton()
        initReductionName(propositionReduction)
        initReductionAmount(propositionReduction)
    }

    private fun hideDeleteReductionButton() {
        container.findViewById<ImageButton>(R.id.btn_remove).remove()
    }

    private fun initReductionName(propositionReduction: PRidePropositionReduction) {
        container.findViewById<TextView>(R.id.tv_title).text = when(propositionReduction.reduction.reductionType) {
            // The reduction name is the format string and passengerNumber fills its placeholder,
            // so a name of "%d adults" with 3 passengers reads "3 adults".
            PReduction.ReductionType.SUBSTRACTION -> String.format(propositionReduction.reduction.name, propositionReduction.passengerNumber)
            // For example, the name "Student" with 2 passengers gives "Student x2".
            PReduction.ReductionType.PERCENTAGE -> "${propositionReduction.reduction.name} x${propositionReduction.passengerNumber}"
        }
    }

    private fun initReductionAmount(propositionReduction: PRidePropositionReduction) {
        container.findViewById<TextView>(R.id.tv_amount).text = when(propositionReduction.reduction.reductionType) {
            // No minus sign here: the discounted price is shown as it is.
            PReduction.ReductionType.SUBSTRACTION -> "${Toolbox.formatPrice(propositionReduction.discountedPrice.toString(), ParametersManager.getCurrency())}"
            // totalDiscount goes through toFloat before toString, so the formatter always receives
            // a decimal string, which is then prefixed with a minus.
            PReduction.ReductionType.PERCENTAGE -> "-${Toolbox.formatPrice(propositionReduction.totalDiscount.toFloat().toString(), ParametersManager.getCurrency())}"
        }
    }

    private fun manageRemoveButton(discountProfileId: Int) {
        // Visibility is set explicitly because a recycled holder may have hidden this button for
        // an earlier subtraction or read-only row.
        container.findViewById<ImageButton>(R.id.btn_remove).visibility = View.VISIBLE
        container.findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            // Sends the reduction id as the discount profile to remove, and a null listener simply
            // drops the click.
            listener?.onRemoveDiscountProfiles(discountProfileId)
        }
    }

}
