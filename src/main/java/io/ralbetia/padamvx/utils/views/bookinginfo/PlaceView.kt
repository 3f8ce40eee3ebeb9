/*
 * Inflates the place layout into a parent, replacing the parent's existing children, and shows a
 * short-style time with an optional node name. An empty name removes the name view through the
 * remove extension, so no blank label is left in the row.
 */
package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

import java.text.DateFormat
import kotlinx.android.synthetic.main.view_place.view.*

import java.util.Date

class PlaceView {

    private val mView: View

    constructor(context: Context, parent: ViewGroup, nodeName: String, time: Date) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_place, parent, false)
        parent.removeAllViews()
        parent.addView(mView)
        initView(nodeName, time)
    }

    private fun initView(nodeName: String, time: Date) {
        initTime(time)
        initNodeNameIfNeeded(nodeName)
    }

    private fun initTime(time: Date) {
        // Uses the short time style, the same style BookingThumbnailView uses for the time in its
        // title.
        mView.tv_place_time.text = DateFormatter.formatTime(time, DateFormat.SHORT)
    }

    private fun initNodeNameIfNeeded(nodeName: String) {
        // For example, "" removes the label, while any non-empty name makes the label visible
        // again and sets its text.
        if(nodeName.isNotEmpty()){
            mView.tv_place_node_name.show()
            mView.tv_place_node_name.text = nodeName
        } else {
            mView.tv_place_node_name.remove()
        }
    }
}
