/*
 * Lists an ordered title-to-score map as compact thumbnail rows: each new row is inflated from
 * item_rate_thumbnail, and each bind passes the map entry at the row's position to
 * RateThumbnailVH.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateThumbnailAdapter(
    private val context: Context,
    private val rateData: LinkedHashMap<String, Int>
) : RecyclerView.Adapter<RateThumbnailVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateThumbnailVH {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_rate_thumbnail,
            parent,
            false
        )
        // This label is set only when a row is created; RateThumbnailVH.bindView later writes the
        // entry's key into the same view and replaces it.
        view.findViewById<PUITextviewSimplePrimary>(R.id.tv_rate_title)
            .text = context.getString(R.string.LABEL_RIDE)
        return RateThumbnailVH(view)
    }

    override fun getItemCount(): Int = rateData.size
    override fun onBindViewHolder(holder: RateThumbnailVH, position: Int) {
        val rateTitle = ArrayList(rateData.keys)[position]
        val rateValue = ArrayList(rateData.values)[position]
        holder.bindView(rateTitle, rateValue)
    }
}
