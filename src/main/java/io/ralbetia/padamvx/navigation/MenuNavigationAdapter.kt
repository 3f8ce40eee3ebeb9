/*
 * Shows the menu nodes as a RecyclerView list and keeps every holder it creates, so it can find,
 * set or clear the selected row across the list. Selection lives in each holder's container view,
 * and the adapter walks its own holder list to read or change it. The wallet row also gets a
 * credits tag when the territory's credit payment feature is enabled.
 */
package io.ralbetia.padamvx.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.show

class MenuNavigationAdapter(
        private val context: Context,
        private val nodes: ArrayList<MenuNavigationNode>,
        private val listener: MenuNavigationListener,
        var creditsAmount: Double
) : RecyclerView.Adapter<MenuNavigationVH>() {

    /**
     * Holds every holder in creation order, including recycled ones. The selection helpers loop
     * over this list, not over adapter positions.
     */
    private val viewHolders = ArrayList<MenuNavigationVH>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuNavigationVH {
        val containerView = LayoutInflater.from(context).inflate(
                R.layout.item_menu_navigation,
                parent,
                false
        )

        val menuNavigationVH = MenuNavigationVH(containerView, listener)
        viewHolders.add(menuNavigationVH)

        // Runs each time a holder is created, before it is bound, so the first created holder
        // comes up marked as selected.
        this.selectFirst()

        return menuNavigationVH
    }

    override fun getItemCount(): Int {
        return nodes.size
    }

    override fun onBindViewHolder(holder: MenuNavigationVH, position: Int) {
        val node = nodes[position]
        holder.bindView(node)

        // holder.node is read after bindView has set it, since the property is lateinit.
        if (holder.node.name == "Menu_WALLET" &&
                ParametersManager.currentTerritoryParams.paymentFeatures.credit.isEnable
        ) {
            initCreditTag(holder.container)
        }
    }

    private fun initCreditTag(containerView: View) {
        val maxCreditAmountToShow = Ralbetia.walletTool.getMaxCreditAmountToShow()
        // With creditsAmount 150.0 and a cap of 100, the tag shows the cap's text followed by "+".
        // At 40.0 it shows the formatted price instead.
        if (creditsAmount > maxCreditAmountToShow) {
            containerView.findViewById<PUITextviewTag>(
                    R.id.tv_credits_tag,
            ).text = maxCreditAmountToShow.toString() + "+"

        } else {
            containerView.findViewById<PUITextviewTag>(
                    R.id.tv_credits_tag
            ).text = Toolbox.formatPrice(creditsAmount.toString())
        }
        containerView.findViewById<PUITextviewTag>(
                R.id.tv_credits_tag
        ).show()
    }

    /**
     * Returns the node of the first holder whose view is selected, or null when none is selected
     * or no holder exists yet.
     */
    fun getCurrentNode(): MenuNavigationNode? {
        viewHolders.forEach {
            if (it.isSelected())
                return it.node
        }

        return null
    }

    /**
     * Any holder whose node name matches is selected and all others are cleared, so an unknown
     * name leaves nothing selected.
     */
    fun selectNode(nodeName: String) {
        viewHolders.forEach {
            if (it.node.name == nodeName)
                it.setSelected()
            else
                it.setDeselected()
        }
    }

    /**
     * Clears every holder except the one at the given position, which keeps its current state
     * whether or not it is selected.
     */
    fun deselectAll(position: Int) {
        viewHolders.forEach {
            if (it.bindingAdapterPosition != position) {
                it.setDeselected()
            }
        }
    }

    fun selectFirst() {
        if (viewHolders.isNotEmpty())
            viewHolders.first().setSelected()
    }

    /**
     * Selects the first holder without clearing the others. It reports position 0 with the
     * BOOK_A_RIDE string as the field tag, not the view's own tag.
     */
    fun goToFirst() {
        if (viewHolders.isNotEmpty()) {
            val node = viewHolders.first().node
            viewHolders.first().setSelected()
            listener.onSelectedItem(
                    node,
                    0,
                    context.getString(R.string.BOOK_A_RIDE),
            )
        }
    }
}
