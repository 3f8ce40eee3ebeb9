/*
 * Lets the user choose how many standard seats, and wheelchair-access seats where the territory
 * allows them, to request, then writes the counts to the booking search service. onCreate reads
 * limits and current requests from territory parameters and the search before building the
 * pickers, so initParam must run before initView. Each picker reports changes through the
 * PlusOrMinusDelegate callbacks, which update the matching counter, log an analytics click and
 * re-evaluate the confirm button. The button is enabled only while the two counters sum to
 * non-zero, and clicking it stores the counts and closes the screen.
 */
package io.ralbetia.padamvx.bookingsearch.seats

import android.os.Bundle
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.remove
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.activity_seat.*

class SeatActivity : ActivityNode(), PlusOrMinusDelegate {

    override val name = "Activity_SEATS_SELECTION"

    // The content strings serve as the viewType given to each PickerView and matched in the
    // delegate callbacks, so they must stay distinct.
    enum class SEAT_TYPE(val content: String) {
        STANDARD_SEAT("standard-seat"),
        ACCESS_SEAT("access-seat")
    }

    private val SCREEN_NAME: String = PVXAnalyticsManager.Screen.PASSENGERS.rawValue()

    private var standardSeatNumber = 0
    private var accessSeatNumber = 0
    private var mStandardSeatView: PickerView? = null
    private var mAccessSeatView: PickerView? = null

    // Defaults that initParam overwrites; maxAccessSeat keeps 2 when the territory has no access
    // extras, but the access picker is then not built.
    private var maxStandardSeat = 10
    private var maxAccessSeat = 2

    private var isAccessEnabled = false

    // Called on a picker increment; newCurrentValue is the picker's updated count and viewType the
    // SEAT_TYPE content it was built with. An unmatched viewType changes no counter but still
    // re-evaluates the button.
    override fun onPlusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        when (viewType) {
            SEAT_TYPE.STANDARD_SEAT.content -> {
                standardSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, getString(R.string.STANDARD_SEATS))
            }
            SEAT_TYPE.ACCESS_SEAT.content -> {
                accessSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, getString(R.string.ACCESS_SEATS))
            }
        }
        manageButtonValidate()
    }

    // Same flow as onPlusClicked for decrements; going from 1 standard and 0 access seats down to
    // 0 makes the sum zero and disables the button.
    override fun onMinusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        when (viewType) {
            SEAT_TYPE.STANDARD_SEAT.content -> {
                standardSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, getString(R.string.STANDARD_SEATS))
            }
            SEAT_TYPE.ACCESS_SEAT.content -> {
                accessSeatNumber = newCurrentValue
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag, PAnalyticsManager.DataType.TYPE, getString(R.string.ACCESS_SEATS))
            }
        }
        manageButtonValidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seat)
        title = getString(R.string.TITLE_PASSENGER_NUMBER)
        // The non-null assertion throws if the activity has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initParam()
        initView()
    }

    private fun initParam() {
        maxStandardSeat = ParametersManager.currentTerritoryParams.bookingFeatures.maxSeatsInBus
        standardSeatNumber = Ralbetia.bookingSearchService.search.requestedStandardSeats
        ParametersManager.currentTerritoryParams.extras?.access?.let {
            maxAccessSeat = it.maxAccessSeatsInBus
            // A null requested access count from the search is treated as zero.
            accessSeatNumber = Ralbetia.bookingSearchService.search.requestedAccessSeats ?: 0
            // Access counts as enabled only when the flag is on and at least one access seat is
            // allowed; with a max of 0 the block is removed instead of showing an empty picker.
            isAccessEnabled = it.isEnable && maxAccessSeat > 0
        }
    }

    private fun initView() {
        initSeatViews()
        initButtonValidate()
    }

    private fun initSeatViews() {
        initStandardSeatView()
        initExtrasSeatViewIfNeeded()
    }

    private fun initStandardSeatView() {
        // Picker bounded to 0..maxStandardSeat, starting from the count already in the search;
        // this activity is passed both as context and as delegate.
        mStandardSeatView = PickerView(this,
            this,
            block_standard_seat,
            SEAT_TYPE.STANDARD_SEAT.content,
            getString(R.string.LABEL_STANDARD_SEATS),
            0,
            maxStandardSeat,
            standardSeatNumber
        )
    }

    // When access is disabled the access block is removed from the layout and mAccessSeatView
    // stays null.
    private fun initExtrasSeatViewIfNeeded() {
        when {
            isAccessEnabled -> {
                mAccessSeatView = PickerView(this,
                    this,
                    block_access_seat,
                    SEAT_TYPE.ACCESS_SEAT.content,
                    getString(R.string.LABEL_WHEELCHAIR_SEATS),
                    0,
                    maxAccessSeat,
                    accessSeatNumber
                )
            }
            else -> block_access_seat.remove()
        }
    }

    private fun initButtonValidate() {
        button_validate.text = getString(R.string.ACTION_CONFIRM)
        button_validate.isAllCaps = false
        manageButtonValidate()
    }

    // Runs at startup and after every picker change. Each enabled pass installs a new click
    // listener that replaces the previous one; the listener reads the counters at click time, not
    // when installed.
    private fun manageButtonValidate() {
        if (isSeatNumberPositive(standardSeatNumber, accessSeatNumber)) {
            button_validate.enable()
            manageOnClickButtonValidate()
        } else {
            button_validate.disable()
        }
    }

    private fun manageOnClickButtonValidate() {
        button_validate.setOnClickListener { view ->

            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, view.stringTag())

            // Standard seats are always written, access seats only when access is enabled, so a
            // territory without access leaves the search's access value untouched.
            Ralbetia.bookingSearchService.setRequestedSeats(standardSeatNumber)
            if (isAccessEnabled) {
                Ralbetia.bookingSearchService.setRequestedAccessSeats(accessSeatNumber)
            }
            finish()
        }
    }

    // Sums all given counts and compares the total to zero. For example, 0 standard and 1 access
    // gives 1 and enables confirm, while 0 and 0 disables it.
    private fun isSeatNumberPositive(vararg seatNumber: Int) = seatNumber.sum() != 0
}
