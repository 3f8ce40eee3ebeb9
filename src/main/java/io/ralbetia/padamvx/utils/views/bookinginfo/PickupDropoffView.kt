/*
 * Inflates the pickup/dropoff layout into a parent, replacing the parent's existing children, and
 * shows each node's name beside its pickup or dropoff icon. The constructor and updateNodes run
 * the same text and icon steps, so one instance can be pointed at new nodes without inflating the
 * layout again. addNodeTimeText attaches time labels to the two node views afterwards, as a
 * separate call.
 */
package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R

import kotlinx.android.synthetic.main.view_pickup_dropoff.view.*

class PickupDropoffView {

    private val mView: View

    // The layout must be inflated and attached before initView runs, because every init step
    // writes into mView.
    constructor(context: Context, parent: ViewGroup, pickupNode: PNode, dropoffNode: PNode) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_pickup_dropoff, parent, false)
        parent.removeAllViews()
        parent.addView(mView)
        initView(pickupNode, dropoffNode)
    }

    private fun initView(pickupNode: PNode, dropoffNode: PNode) {
        initPickupNode(pickupNode)
        initDropoffNode(dropoffNode)
    }

    private fun initPickupNode(pickupNode: PNode) {
        initPickupText(pickupNode.name)
        initPickupIcon()
    }

    private fun initDropoffNode(dropoffNode: PNode) {
        initDropoffText(dropoffNode.name)
        initDropoffIcon()
    }

    private fun initPickupText(pickupName: String) {
        mView.tv_pickup_node.initText(pickupName)
    }

    private fun initPickupIcon() {
        // getDrawable can return null, and the !! assertion turns a missing drawable into an
        // immediate crash instead of a node with no icon.
        val drawable = ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_node_pickup)!!
        mView.tv_pickup_node.initImage(drawable)
    }

    private fun initDropoffText(dropoffName: String) {
        mView.tv_dropoff_node.initText(dropoffName)
    }

    private fun initDropoffIcon() {
        val drawable = ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_node_dropoff)!!
        mView.tv_dropoff_node.initImage(drawable)
    }

    // Writes into the already inflated view and leaves the parent untouched, so the view's place
    // in the hierarchy stays the same.
    fun updateNodes(pickupNode: PNode, dropoffNode: PNode) {
        initPickupNode(pickupNode)
        initDropoffNode(dropoffNode)
    }

    fun addNodeTimeText(pickupTime: String, dropoffTime: String) {
        mView.tv_pickup_node.initTimeText(pickupTime)
        mView.tv_dropoff_node.initTimeText(dropoffTime)
    }
}
