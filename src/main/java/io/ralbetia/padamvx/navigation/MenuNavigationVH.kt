/*
 * Binds one menu node to a row, showing its page name and an icon tinted with the primary color.
 * It also wires a click that marks the row selected and reports it to the listener. Selected state
 * is the container's isSelected flag plus bold text. bindView must run before node is read.
 */
package io.ralbetia.padamvx.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.MenuNavigationNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.utils.stringTag

class MenuNavigationVH(
    val container: View,
    private val listener: MenuNavigationListener
) : RecyclerView.ViewHolder(container) {

    /**
     * Set only by bindView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var node: MenuNavigationNode

    private fun initNavigationItemText(itemName: String) {
        container.findViewById<TextView>(R.id.tv_menu_navigation_item).text = itemName
    }

    private fun initNavigationItemIcon(itemIcon: Int) {
        val drawable = Toolbox.tint(container.context, itemIcon, R.color.colorPrimary)
        container.findViewById<ImageView>(R.id.imageView_menu_navigation_item)
            .setImageDrawable(drawable)
    }

    private fun manageOnClickMenuItem(node: MenuNavigationNode) {
        // The click listener is replaced on every bind, so a recycled holder reports its current
        // node. A click does not clear other rows; that is left to the listener.
        container.setOnClickListener {
            selectItem()
            selectText()
            // The position is read at click time and is NO_POSITION (-1) if the holder is no
            // longer bound.
            listener.onSelectedItem(node, bindingAdapterPosition, it.stringTag())
        }
    }

    private fun selectItem() {
        container.isSelected = true
    }

    private fun selectText() {
        container.findViewById<TextView>(R.id.tv_menu_navigation_item).setBoldText()
    }

    private fun deselectItem() {
        container.isSelected = false
    }

    private fun deselectText() {
        container.findViewById<TextView>(R.id.tv_menu_navigation_item).setDefaultStyle()
    }

    fun setDeselected() {
        deselectItem()
        deselectText()
    }

    fun setSelected() {
        selectText()
        selectItem()
    }

    /**
     * Reads the flag from the container view, the same view the select and deselect helpers
     * change.
     */
    fun isSelected(): Boolean {
        return container.isSelected
    }

    fun bindView(node: MenuNavigationNode) {
        this.node = node

        container.tag = Nodes.getMenuTag(node.name, container.context)
        // Throws NullPointerException when the node's name has no page name.
        val menuTitle = Nodes.getPageName(node.name, container.context)!!
        initNavigationItemText(menuTitle)
        initNavigationItemIcon(node.iconId)
        manageOnClickMenuItem(node)
    }
}
