/*
 * Replaces the contents of parent with a compact view listing the rates map through
 * RateThumbnailAdapter in a non-scrolling list.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist.RateThumbnailAdapter
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import kotlinx.android.synthetic.main.view_rate_thumbnail.view.*
import java.util.LinkedHashMap

class RateViewThumbnail(
    private val context: Context,
    parent: ViewGroup,
    private val rates: LinkedHashMap<String, Int>,
) {

    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_rate_thumbnail, parent, false)

    init {
        // parent is cleared first so this inflated view, built detached, ends up its only child.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initRateInfo()
    }

    fun initRateInfo() {
        initRateBlock()
    }

    /**
     * Public, so calling it again builds a fresh adapter from the same rates map.
     */
    fun initRateBlock() {
        view.recycler_rate.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rate.adapter = RateThumbnailAdapter(context, rates)
    }
}
