/*
 * Turns a list of TermContact into RecyclerView rows. Every row comes from view_contact_term,
 * since viewType is ignored. Every holder shares one listener, and binding passes the term at that
 * position to the holder.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

class TermContactAdapter(
    private val context: Context,
    private val listener: TermContactDelegate,
    private val contactTermsList: List<TermContact>
)
    : RecyclerView.Adapter<TermContactVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermContactVH {
        // attachToRoot is false because RecyclerView attaches each row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.view_contact_term, parent, false)

        return TermContactVH(view, listener)
    }

    override fun onBindViewHolder(holder: TermContactVH, position: Int) {
        holder.bindView(contactTermsList[position])
    }

    override fun getItemCount(): Int {
        return contactTermsList.size
    }
}
