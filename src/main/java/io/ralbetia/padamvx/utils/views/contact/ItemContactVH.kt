/*
 * Fills one contact row from an ItemContact: bindView sets the icon (a null icon clears the image)
 * and the title. It then stores the item's tag on the row view and installs a click listener that
 * hands that row view to the delegate. The delegate can therefore tell rows apart by view.tag.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

class ItemContactVH(private val container: View, private val listener: ItemContactDelegate)
    : RecyclerView.ViewHolder(container) {

    fun bindView(contact: ItemContact) {
        initIcon(contact.icon)
        initTitle(contact.title)
        setTag(contact.tag)
        manageOnClickItemContactView()
    }

    private fun setTag(tag: String) {
        container.tag = tag
    }

    private fun initIcon(icon: Drawable?) {
        container.findViewById<ImageView>(R.id.imageView_item_contact).setImageDrawable(icon)
    }

    private fun initTitle(title: String) {
        container.findViewById<TextView>(R.id.tv_item_contact_title).text = title
    }

    private fun manageOnClickItemContactView() {
        // Rebinding a recycled row replaces this listener and overwrites the tag, so a tap always
        // reports the item bound last.
        container.setOnClickListener {
            listener.onClickView(container)
        }
    }
}
