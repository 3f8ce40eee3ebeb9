/*
 * Binds one row of the multidate list to a SearchResponse. bindView picks one of two states. If
 * the shared booking search service reports that the response has propositions, the row shows the
 * ride block with the chosen proposition's nodes, times and duration, plus the seat count.
 * Otherwise it shows a no-rides banner. Both states show the date and wire the remove icon, and
 * clicks are forwarded to the MultidatePropositionItemDelegate with the bound response.
 */
package io.ralbetia.padamvx.bookingsearch.multidate

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PUIBannerAlert
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewTitle
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.bookinginfo.PickupDropoffView
import io.ralbetia.services.PBookingSearchService.SearchResponse
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import java.text.DateFormat

class MultidatePropositionVH(private val context: Context,
                             private val container: View,
                             private val listener: MultidatePropositionItemDelegate
) : RecyclerView.ViewHolder(container) {

    /**
     * Assigned only in initNodesInfoView, so it stays uninitialized for a holder that has only
     * shown the no-rides banner.
     */
    private lateinit var mPickupDropoffView: PickupDropoffView

    /**
     * Holders are recycled across rows, so each branch sets both the ride block and the banner
     * explicitly; otherwise a row could keep the previous row's state.
     */
    fun bindView(searchResponse: SearchResponse) {
        if (Ralbetia.bookingSearchService.search.responseHasPropositions(searchResponse)) {
            initRidePropositionView(searchResponse)
        } else {
            initNoPropositionsBanner(searchResponse)
        }
    }

    private fun initNoPropositionsBanner(searchResponse: SearchResponse) {
        initRideDate(searchResponse)
        container.findViewById<ConstraintLayout>(R.id.block_multidate_ride_info).remove()
        container.findViewById<PUIBannerAlert>(R.id.banner_alert_no_date).show()
        container.findViewById<PUIBannerAlert>(R.id.banner_alert_no_date).initBannerText(context.getString(R.string.FLOW_HELPER_MD_NO_RIDES))
        // The remove icon is wired in this state too, so the delegate can still be told to remove
        // a date that has no rides.
        manageOnClickRemove(searchResponse)
    }

    private fun initRidePropositionView(searchResponse: SearchResponse) {
        initRideDate(searchResponse)
        container.findViewById<ConstraintLayout>(R.id.block_multidate_ride_info).show()
        container.findViewById<PUIBannerAlert>(R.id.banner_alert_no_date).remove()
        initNodesInfoView(searchResponse)
        initTags(searchResponse)
        initShowMorePropositionsButton(searchResponse)
        manageOnClickRemove(searchResponse)
    }

    private fun initRideDate(searchResponse: SearchResponse) {
        container.findViewById<PUITextviewTitle>(R.id.tv_multidate_ride_date).text = DateFormatter.formatDateWithDayOfWeek(searchResponse.date)
        container.findViewById<PUITextviewTitle>(R.id.tv_multidate_ride_date).setAllCaps(true)
    }

    private fun initNodesInfoView(searchResponse: SearchResponse) {
        // propositionSelected takes priority. first() throws on an empty list, and this method is
        // reached only after responseHasPropositions returned true for the response.
        val propositionSelected = searchResponse.propositionSelected ?: searchResponse.propositions.first()

        // Times are formatted with the same style (SHORT) for pickup and dropoff, so both display
        // consistently.
        val pickupTime = DateFormatter.formatTime(propositionSelected.pickupDateTime, DateFormat.SHORT)
        val dropoffTime = DateFormatter.formatTime(propositionSelected.dropoffDateTime, DateFormat.SHORT)

        // A new PickupDropoffView is built on each bind for this row's nodes container, replacing
        // the one previously held in mPickupDropoffView.
        mPickupDropoffView = PickupDropoffView(
            container.context,
            container.findViewById<ConstraintLayout>(R.id.block_multidate_proposition_nodes),
            propositionSelected.pickupNode,
            propositionSelected.dropoffNode
        )
        mPickupDropoffView.addNodeTimeText(pickupTime, dropoffTime)
    }

    private fun initTags(searchResponse: SearchResponse) {
        initTravelTimeTag(searchResponse)
        initPassengerTag()
    }

    private fun initTravelTimeTag(searchResponse: SearchResponse) {
        // The duration comes from propositionSelected, falling back to the first proposition.
        val travelTime = (searchResponse.propositionSelected ?: searchResponse.propositions.first()).duration

        // String.format inserts the duration into the LABEL_MINUTES resource string, so that
        // string must contain a matching format placeholder.
        container.findViewById<PUITextviewTag>(R.id.tag_multidate_travel_time).text =
            String.format(container.context.getString(R.string.LABEL_MINUTES), travelTime)
    }

    private fun initPassengerTag() {
        // The seat count comes from the shared search rather than from the response, so every row
        // shows the same number.
        val tripSeats = Ralbetia.bookingSearchService.search.totalSeats
        container.findViewById<PUITextviewTag>(R.id.tag_multidate_passenger).text =
            tripSeats.toString()
    }

    private fun initShowMorePropositionsButton(searchResponse: SearchResponse) {
        container.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_show_more_propositions).text = context.getString(R.string.ACTION_VIEW_MORE_RIDES)
        manageOnClickShowMorePropositions(searchResponse)
    }

    private fun manageOnClickShowMorePropositions(searchResponse: SearchResponse) {
        // setOnClickListener replaces the previous handler, so a recycled holder reports the
        // response it is currently bound to rather than an older one.
        container.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_show_more_propositions).setOnClickListener { listener.onClickMorePropositions(searchResponse) }
    }

    private fun manageOnClickRemove(searchResponse: SearchResponse) {
        container.findViewById<ImageView>(R.id.imageView_remove_multidate_proposition).setOnClickListener { listener.onClickRemove(searchResponse) }
    }

}
