/*
 * Binds one tag row by copying a PUITextviewTag's text onto the tag_view inside the inflated
 * item_tag layout, along with its icon when it has one.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R

class InfoTagVH(val context: Context, val container: View) : RecyclerView.ViewHolder(container) {

    fun bind(tagView: PUITextviewTag) {
        tagView.icon?.let {
            container.findViewById<PUITextviewTag>(R.id.tag_view).initDrawable(it)
        }
        container.findViewById<PUITextviewTag>(R.id.tag_view).text = tagView.text
    }
}
