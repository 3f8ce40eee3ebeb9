/*
 * Binds one fixed-line transit proposition into a list row and shows a See more button only while
 * the row is selected. bindView casts the proposition to PFixedLineProposition. It then fills the
 * tag block, the mode and line badge, the departure time and the departure and arrival stop names,
 * and finally removes the button. setSelected shows and wires the button, and setUnselected
 * removes it. A click tracks analytics, then asks the listener for the proposition's details.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PFixedLine
import io.ralbetia.models.backend.PFixedLineProposition
import io.ralbetia.models.backend.PFixedLineSection
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.interfaces.PRideProposition
import io.ralbetia.ralbetia_android_design_system_module.pui.ride.component.PUIRideComponentView
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews.BookingInfoTagsView
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import java.text.DateFormat
import java.util.Date

/**
 * Takes no select-mode flag, because its only action is See more.
 */
class FixedLinePropositionVH(private val container: View, private val listener: RidePropositionItemDelegate) : RidePropositionVH(container, listener) {

    private lateinit var mRidePropositionTagInfoView: BookingInfoTagsView

    override fun setUnselected() {
        super.setUnselected()
        hideSeeMoreButton()
    }

    override fun setSelected() {
        super.setSelected()
        showSeeMoreButton()
    }

    override fun bindView(proposition: PRideProposition, passengerNumber: Int) {
        super.bindView(proposition, passengerNumber)

        // The cast throws if the adapter routes any other proposition type here.
        val fixedLineProposition = (proposition as PFixedLineProposition)


        initRideTagInfoView(passengerNumber)
        // Only the first mode and the first line are displayed.
        initRideModeView(fixedLineProposition.firstMode, fixedLineProposition.firstLine)
        initRideDepartureTime(fixedLineProposition.pickupDateTime)
        initRideInfoView(proposition.pickupNode, proposition.dropoffNode)
        hideSeeMoreButton()
    }

    private fun initRideModeView(mode: PFixedLineSection.PFixedLineMode, line: PFixedLine?) {
        container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_mode_information).text = (mode.title)

        // With no line the badge is removed. Otherwise it is shown again, which matters for
        // recycled rows that had removed it, and painted in the line's text and background colours
        // parsed from hex strings.
        if (line == null) {
            container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_line_information).remove()
        } else {
            container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_line_information).text = (line.code)
            container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_line_information).show()
            container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_line_information).setTextColor(Toolbox.hexToColor(line.hexTextColor))
            container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_line_information).setBackgroundColor(Toolbox.hexToColor(line.hexColor))
        }
    }

    private fun initRideDepartureTime(departureTime: Date) {
        container!!.findViewById<TextView>(R.id.tv_fixed_line_proposition_departure_datetime).text = DateFormatter.formatTime(departureTime, DateFormat.SHORT)
    }

    private fun initRideInfoView(departureStop: PNode, arrivalStop: PNode) {
        PUIRideComponentView(container!!.findViewById(R.id.block_fixed_line_proposition_ride_info), departureStop.name, arrivalStop.name)
    }

    private fun initRideTagInfoView(passengerNumber: Int) {
        mRidePropositionTagInfoView = BookingInfoTagsView(container!!.context, container!!.findViewById(R.id.block_fixed_line_proposition_tag_info), proposition = mProposition, passengerNumber = passengerNumber)
    }

    /**
     * Also shows the mode block, which nothing in this holder hides, then sets the label and the
     * click handler.
     */
    private fun initSeeMoreButton() {
        container!!.findViewById<ConstraintLayout>(R.id.tv_fixed_line_proposition_mode_block).show()
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_fixed_line_proposition_see_more).show()
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_fixed_line_proposition_see_more).text = container!!.context.getString(R.string.ACTION_SEE)

        manageOnClickSeeMoreButton()
    }

    private fun manageOnClickSeeMoreButton() {
        // setOnClickListener replaces the earlier handler, so repeated selections leave exactly
        // one listener.
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_fixed_line_proposition_see_more).setOnClickListener {
            trackClick()
            // mProposition is read when the click happens, so the listener gets the proposition
            // the row holds at that moment.
            listener.propositionItemSeeMore((mProposition as PFixedLineProposition))
        }
    }

    private fun showSeeMoreButton() {
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_fixed_line_proposition_see_more).show()
        initSeeMoreButton()
    }

    private fun hideSeeMoreButton() {
        container!!.findViewById<PUIButtonSecondary>(R.id.btn_fixed_line_proposition_see_more).remove()
    }

    private fun trackClick() {
        // The click is tagged with the localized See more label under the propositions screen.
        val itemName = container!!.context.getString( R.string.SEE_MORE)
        Ralbetia.analyticsManager?.trackClic(PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue(), itemName)
    }
}
