/*
 * Shows a read-only summary of a rated ride in parent, replacing whatever it held. It has a
 * non-scrolling list of the rates map, fed to RateAdapter, and a comment block. The init chain
 * fills the rate list, then the comment, and a null comment removes the comment block instead of
 * filling it.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratelist.RateAdapter
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.view_rate_recap.view.*
import java.util.LinkedHashMap

class RateRecapView(
    private val context: Context,
    parent: ViewGroup,
    private val rates: LinkedHashMap<String, Int>,
    private val comment: String?
) {

    /**
     * Inflated detached so init can first clear parent and then add this view as its only child.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_rate_recap, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)

        initView()
    }

    private fun initView() {
        initRateInfo()
    }

    private fun initRateInfo() {
        initRateBlock()
        initCommentBlock()
    }

    private fun initRateBlock() {
        view.recycler_rate.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rate.adapter = RateAdapter(context, rates)
    }

    private fun initCommentBlock() {
        // An empty comment string is not null, so it still shows the block.
        comment?.let {
            showCommentBlock(it)
        } ?: kotlin.run {
            hideCommentBlock()
        }
    }

    private fun showCommentBlock(comment: String) {
        view.block_ride_comment.show()
        initComment(comment)
    }

    private fun hideCommentBlock() {
        view.block_ride_comment.remove()
    }

    private fun initComment(comment: String) {
        view.tv_ride_comment_content.text = comment
    }
}
