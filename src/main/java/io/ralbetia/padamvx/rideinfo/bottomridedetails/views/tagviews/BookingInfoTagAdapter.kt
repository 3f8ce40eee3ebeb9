/*
 * Feeds a list of PUITextviewTag objects to a RecyclerView. Each row inflates item_tag, and
 * InfoTagVH copies the tag's text and icon into it, so the tags serve only as data. The list is
 * held by reference, not copied.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R

class BookingInfoTagAdapter(private val context: Context,
                            private val bookingTagsView: List<PUITextviewTag>
) : RecyclerView.Adapter<InfoTagVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoTagVH {
        return InfoTagVH(context, LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false))
    }

    override fun onBindViewHolder(holder: InfoTagVH, position: Int) = holder.bind(bookingTagsView[position])

    override fun getItemCount() = bookingTagsView.size

}
