/*
 * Shows one rating row per entry of an ordered map from field id to field title. Each row is a
 * RateFieldVH inflated from item_rate_field, and each row passes rating changes to the shared
 * RateFieldDelegate.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class RateFieldAdapter(private val context: Context, private val listener: RateFieldDelegate, private val fieldsData: LinkedHashMap<String, String>): RecyclerView.Adapter<RateFieldVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateFieldVH {
        return RateFieldVH(
            LayoutInflater.from(context).inflate(
                R.layout.item_rate_field,
                parent, false),
            listener)
    }

    override fun getItemCount(): Int {
        return  fieldsData.size
    }

    /**
     * Copies the key and value sets into new lists on every bind, so the cost grows with map size.
     * Because both lists follow the map's insertion order, index position pairs each id with its
     * own title.
     */
    override fun onBindViewHolder(holder: RateFieldVH, position: Int) {
        // Keys are field ids, values are field titles, both taken in insertion order
        holder.bindView(ArrayList(fieldsData.keys)[position], ArrayList(fieldsData.values)[position])
    }
}
