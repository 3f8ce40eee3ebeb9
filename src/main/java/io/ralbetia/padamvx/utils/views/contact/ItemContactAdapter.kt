/*
 * Turns a list of ItemContact into RecyclerView rows. Every row comes from view_contact_item,
 * since viewType is ignored. Every holder shares one listener, and binding passes the item at that
 * position to the holder.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

class ItemContactAdapter(
    private val context: Context,
    private val listener: ItemContactDelegate,
    private val contactItemList: List<ItemContact>
)
    : RecyclerView.Adapter<ItemContactVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemContactVH {
        // attachToRoot is false because RecyclerView attaches each row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.view_contact_item, parent, false)

        return ItemContactVH(view, listener)
    }

    override fun onBindViewHolder(holder: ItemContactVH, position: Int) {
        holder.bindView(contactItemList[position])
    }

    override fun getItemCount(): Int {
        return contactItemList.size
    }
}
