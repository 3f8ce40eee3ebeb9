/*
 * Shows one ride node inside a given container. Constructing it inflates the node layout, replaces
 * everything the container held with it, sets the name text and picks the icon from the node type.
 * All setup happens in the constructor; afterwards only the inflated view is exposed.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui.ride

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.R

class PUINodeView(private val parent: ViewGroup, nodeName: String, type: PUINodeType) {

    /**
     * Inflated without attaching so init can empty the parent before adding it.
     */
    val view = LayoutInflater.from(parent.context).inflate(R.layout.pui_view_node, parent, false)

    init {
        // The lookups below search the whole parent, so clearing it first leaves only this node's
        // views to match.
        parent.removeAllViews()
        parent.addView(view)
        initView(nodeName, type)
    }

    private fun initView(nodeName: String, type: PUINodeType) {
        initNodeName(nodeName)
        initNodeIcon(type)
    }

    private fun initNodeName(nodeName: String) {
        parent.findViewById<TextView>(R.id.tv_pui_view_node_name).text = nodeName
    }

    private fun initNodeIcon(type: PUINodeType) {
        val drawable = when(type) {
            PUINodeType.ORIGIN-> ContextCompat.getDrawable(parent.context, R.drawable.ralbetia_ic_dot_origin)
            PUINodeType.DESTINATION-> ContextCompat.getDrawable(parent.context, R.drawable.ralbetia_ic_dot_destination)
            PUINodeType.PICKUP-> ContextCompat.getDrawable(parent.context, R.drawable.ralbetia_ic_node_pickup)
            PUINodeType.DROPOFF-> ContextCompat.getDrawable(parent.context, R.drawable.ralbetia_ic_node_dropoff)
        }
        parent.findViewById<ImageView>(R.id.imageView_pui_view_node_icon).apply {
            setImageDrawable(drawable)
        }
    }

}
