/*
 * Shows a card for one selected stop node inside a given container and passes its buttons to a
 * NodeSelectionDelegate. Building the object inflates the layout and makes it the container's only
 * child. It then logs an APPEAR event and fills in the name, address and tinted icons. Each of the
 * four clickable views first logs a click under VIEW_NAME with the clicked view's stringTag(). It
 * then hands the node, or a close request, to the delegate.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.interfaces.NodeSelectionDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_node_selection.view.*

class NodeSelectionView(
    val context: Context,
    parent: ViewGroup,
    private val node: PNode,
    private val listener: NodeSelectionDelegate
) {
    // The layout is inflated without attaching it, so the init block decides when it goes in; it
    // is added only after the parent has been cleared.
    private val mView: View =
        LayoutInflater.from(context).inflate(R.layout.view_node_selection, parent, false)

    // This is declared above the init block, so it is set before initView tracks with it. Moving
    // it below init would leave it unset when the APPEAR event is tracked.
    val VIEW_NAME = PVXAnalyticsManager.View.CARD_BUS_STOP.rawValue()

    init {
        // Clears any earlier card or content so that this card is the container's only child.
        parent.removeAllViews()
        parent.addView(mView)
        initView()
    }

    private fun initView() {
        // This is a safe call: when no analytics manager is set, nothing is tracked and setup
        // still continues.
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR)
        initNodeName()
        initNodeAddress()
        initNodeIcon()
        initFocusNodePositionIcon()
        initCloseNodeSelectionIcon()
        initSetPickupButton()
        initSetDropoffButton()
    }

    private fun initNodeName() {
        mView.tv_node_name.setBoldText()
        mView.tv_node_name.setTextColor(ContextCompat.getColor(mView.context, android.R.color.black))
        // TextView.setTextSize(float) reads the value as scaled pixels, so the name is shown at
        // 17sp.
        mView.tv_node_name.setTextSize(17f)
        mView.tv_node_name.text = node.name
    }

    private fun initNodeAddress() {
        mView.tv_node_address.text = node.position.address
    }

    private fun initNodeIcon() {
        mView.imageView_node_bus.setImageDrawable(
            Toolbox.tint(mView.context, R.drawable.ic_node_bus, R.color.colorPrimary)
        )
    }

    private fun initFocusNodePositionIcon() {
        mView.imageView_focus_node_position.setImageDrawable(
            Toolbox.tint(
                mView.context,
                R.drawable.ic_focus_eye,
                R.color.colorLightGrey
            )
        )
        manageOnClickFocusNodeButton()
    }

    private fun manageOnClickFocusNodeButton() {
        mView.imageView_focus_node_position.setOnClickListener {
            // The click is tracked before the delegate call, so it is logged even if the delegate
            // then changes or removes this card.
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onClickFocusNodePosition(node)
        }
    }

    private fun initCloseNodeSelectionIcon() {
        mView.imageView_close.setImageDrawable(
            Toolbox.tint(
                mView.context,
                R.drawable.ic_delete_empty_cross,
                R.color.colorText
            )
        )
        manageOnClickCloseButton()
    }

    private fun manageOnClickCloseButton() {
        mView.imageView_close.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onClickCloseSelection()
        }
    }

    private fun initSetPickupButton() {
        // The button labels come from string resources set in code and replace any text defined in
        // the layout.
        mView.btn_set_pickup.text = context.getString(R.string.ACTION_DEPARTURE_NODE)
        manageOnClickSetPickupButton()
    }

    private fun manageOnClickSetPickupButton() {
        mView.btn_set_pickup.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onClickSetPickup(node)
        }
    }

    private fun initSetDropoffButton() {
        mView.btn_set_dropoff.text = context.getString(R.string.ACTION_ARRIVAL_NODE)
        manageOnClickSetDropoffButton()
    }

    private fun manageOnClickSetDropoffButton() {
        mView.btn_set_dropoff.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            listener.onClickSetDropoff(node)
        }
    }
}
