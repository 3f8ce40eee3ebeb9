/*
 * Feeds an ExpandableListView with one group, holding the selected card, and one child per other
 * card. The selected card and the derived child list stay in step only if every selection change
 * goes through changeSelectedCreditCard, which rebuilds the children. Callers must then call
 * notifyDataSetChanged to redraw. Each row is inflated fresh from item_credit_card, ignoring
 * convertView, and bound through CreditCardVH. Only child rows are given the delegate.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.utils.show

class CreditCardAdapter(
    private val context: Context,
    var selectedCreditCards: PCreditCard,
    private val creditCards: List<PCreditCard>,
    private val listener: CreditCardDelegate
) : BaseExpandableListAdapter() {

    /**
     * Child list, recomputed from creditCards whenever the selection changes, so it should not be
     * changed on its own.
     */
    private var selectableCreditsCards: List<PCreditCard> = creditCards

    init {
        filterSelectableCard()
    }

    fun changeSelectedCreditCard(card: PCreditCard) {
        selectedCreditCards = card
        filterSelectableCard()
    }

    // Children are every card except the selected one, matched by their last four digits
    private fun filterSelectableCard() {
        // Example: cards ending 1111, 2222 and 3333 with 2222 selected give children 1111 and
        // 3333. Any other card sharing the selected card's last four digits is dropped too.
        selectableCreditsCards = creditCards.filter { it.lastFour != selectedCreditCards.lastFour }
    }

    override fun getGroup(groupPosition: Int): Any {
        return selectedCreditCards
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val rowView = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false)
        val vh = CreditCardVH(rowView, selectedCreditCards)
        vh.bindView()
        // With no other card to pick there is nothing to expand, so the arrow is hidden.
        if (selectableCreditsCards.isNotEmpty()) {
            vh.showExpandableArrow()
            manageIsExpanded(vh.parent, isExpanded)
        } else {
            vh.hideExpandableArrow()
        }
        return vh.parent
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val rowView = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false)
        val vh = CreditCardVH(rowView, getChild(groupPosition, childPosition) as PCreditCard, listener)
        vh.bindView()
        vh.hideExpandableArrow()
        return vh.parent
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return selectableCreditsCards.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return selectableCreditsCards[childPosition]
    }

    private fun manageIsExpanded(view: View, isExpanded: Boolean) {
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).show()
        when {
            isExpanded -> {
                // The arrow is turned upside down while the group is open and set back to 0 when
                // it is closed.
                view.findViewById<ImageView>(R.id.imageView_arrow_expand).rotation = 180f
            }
            !isExpanded -> {
                view.findViewById<ImageView>(R.id.imageView_arrow_expand).rotation = 0f
            }
        }
    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are positions, so they shift when the selection changes, which matches hasStableIds
        // returning false.
        return childPosition.toLong()
    }

    override fun getGroupCount(): Int {
        // There is exactly one group: the selected card.
        return 1
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }
}
