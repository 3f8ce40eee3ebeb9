/*
 * Binds one demand-responsive ride proposition into a list row and ties its book button to
 * selection. bindView fills the tag block, the pickup and dropoff places and an optional discount
 * banner, then leaves the button removed. setSelected shows and wires the button, and
 * setUnselected removes it again. The proposition is read from mProposition, which the base holder
 * keeps, and is cast to PDRTProposition wherever DRT-only fields are needed.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PDRTProposition
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews.BookingInfoTagsView
import io.ralbetia.padamvx.utils.views.bookinginfo.PlaceView
import io.ralbetia.utils.hide
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringPercentage

/**
 * isSelectMode only changes the button label to Select instead of Book; a click always reports
 * validation through the listener.
 */
class DRTPropositionVH(private val container: View, private val listener: RidePropositionItemDelegate, private val isSelectMode: Boolean) : RidePropositionVH(container, listener) {

    private lateinit var mBookingInfoTagView: BookingInfoTagsView

    override fun setUnselected() {
        super.setUnselected()

        hideBookButton()
    }

    override fun setSelected() {
        super.setSelected()

        showBookButton()
    }

    /**
     * The helpers below read mProposition, not the proposition argument, so they depend on what
     * the base bind leaves there.
     */
    override fun bindView(proposition: PRideProposition, passengerNumber: Int) {
        super.bindView(proposition, passengerNumber)

        initPropositionTagInfoView(passengerNumber)
        initPickupPlaceView()
        initDropoffPlaceView()
        initDiscountInfoViewIfNeeded()
        // A recycled row may have been selected before, so binding always starts with the button
        // removed until setSelected runs.
        hideBookButton()
    }

    private fun initPropositionTagInfoView(passengerNumber: Int) {
        mBookingInfoTagView = BookingInfoTagsView(container!!.context, container!!.findViewById(R.id.block_proposition_tag_info), proposition = mProposition, passengerNumber = passengerNumber)
    }

    private fun initPickupPlaceView() {
        PlaceView(container!!.context, container!!.findViewById(R.id.block_pickup_place), mProposition.pickupNode.name, mProposition.pickupDateTime)
    }

    private fun initDropoffPlaceView() {
        PlaceView(container!!.context, container!!.findViewById(R.id.block_dropoff_place), mProposition.dropoffNode.name, mProposition.dropoffDateTime)
    }

    private fun initDiscountInfoViewIfNeeded() {
        // The cast throws if a non-DRT proposition reaches this holder. A discount of 15 shows the
        // banner; 0 or any negative value hides it.
        if ((mProposition as PDRTProposition).discountPercent > 0) {
            showDiscountInfoView()
            initDiscountInfoText()
        } else {
            hideDiscountInfoView()
        }
    }

    private fun showDiscountInfoView() {
        container!!.findViewById<LinearLayoutCompat>(R.id.block_ride_proposition_discount).show()
        container!!.findViewById<ConstraintLayout>(R.id.content_discount).show()
    }

    /**
     * The outer block and the inner content use different helpers, hide and remove, so they can
     * end up in different visibility states.
     */
    private fun hideDiscountInfoView() {
        container!!.findViewById<LinearLayoutCompat>(R.id.block_ride_proposition_discount).hide()
        container!!.findViewById<ConstraintLayout>(R.id.content_discount).remove()
    }

    private fun initDiscountInfoText() {
        val textColor = PUIKitToolbox.determineContrastedColor(R.color.colorPrimary)

        container!!.findViewById<TextView>(R.id.tv_ride_proposition_discount)
                .text = String.format(container!!.context!!.getString( R.string.LABEL_DISCOUNT_RIDE), ((mProposition as PDRTProposition).discountPercent).stringPercentage())

        container!!.findViewById<TextView>(R.id.tv_ride_proposition_discount).setTextColor(textColor)
    }

    /**
     * Each selection re-runs the setup. setOnClickListener replaces the earlier handler, so
     * handlers never stack.
     */
    private fun showBookButton() {
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).show()
        initBookButton()
    }

    private fun hideBookButton() {
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).remove()
    }

    private fun initBookButton() {
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).show()
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).text = if (isSelectMode) container!!.context.getString( R.string.ACTION_SELECT) else container!!.context.getString( R.string.ACTION_BOOK)

        manageOnClickBookButton()
    }

    private fun manageOnClickBookButton() {
        // The analytics item name is resolved once, when the listener is attached, not on each
        // click.
        val itemName = container!!.context.getString( R.string.BOOK)

        container!!.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue(), itemName)
            // mProposition is read when the click happens, so the listener gets whatever
            // proposition the row holds at that moment.
            listener.propositionItemValidated((mProposition as PDRTProposition))
        }
    }
}
