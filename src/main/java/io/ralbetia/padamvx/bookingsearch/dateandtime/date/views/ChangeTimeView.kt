/*
 * Builds and manages a collapsible block that shows the booking's pickup and dropoff times and
 * hosts a time picker. On construction the layout is inflated and replaces every child of the
 * parent. It is then set up in a fixed sequence: title, both time labels in default style, arrow
 * icon, a picker seeded with the pickup time, the click toggle, and finally the picker hidden.
 * Tapping the block rotates the arrow and shows or removes the picker block. The update methods
 * leave a single label visible in bold, and the getters return the picker's current time and
 * restriction.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.time.TimePickerView
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.utils.show
import java.text.DateFormat
import java.util.Date

class ChangeTimeView(
    private val context: Context,
    parent: ViewGroup,
    private val initialPickupTime: Date,
    private val initialDropoffTime: Date,
    private val listener: TimePickerDelegate
) {

    /**
     * Inflated with attachToRoot false and then added by hand after removeAllViews, so the parent
     * holds only this view. As a property initializer declared above init, it runs before
     * initView, so every findViewById below has a view to search.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_change_time, parent, false).apply {
        parent.removeAllViews()
        parent.addView(this)
    }

    /**
     * Assigned only in initTimePickerView during init.
     */
    private lateinit var timePickerView: TimePickerView

    init {
        initView()
    }

    //region Init
    private fun initView() {
        // hideTimePickerView runs last so the block starts collapsed, matching the click toggle's
        // initial closed flag.
        initTitle()
        setInitialBookingTime()
        initExpandArrow()
        initTimePickerView()
        manageOnClickBlockTime()
        hideTimePickerView()
    }

    private fun initTitle() {
        view.findViewById<TextView>(R.id.tv_change_time_title).text = context.getString(R.string.ACTION_MODIFY_BOOKING_HOUR)
    }

    private fun initPickupTime() {
        view.findViewById<TextView>(R.id.tv_pickup_time).show()
        view.findViewById<TextView>(R.id.tv_pickup_time).text = String.format(
            context.getString(R.string.LABEL_START_AT),
            DateFormatter.formatTime(initialPickupTime, DateFormat.SHORT)
        )
        view.findViewById<TextView>(R.id.tv_pickup_time).setDefaultStyle()
    }

    private fun initDropoffTime() {
        view.findViewById<TextView>(R.id.tv_dropoff_time).show()
        view.findViewById<TextView>(R.id.tv_dropoff_time).text = String.format(
            context.getString(R.string.LABEL_ARRIVE_AT),
            DateFormatter.formatTime(initialDropoffTime, DateFormat.SHORT)
        )
        view.findViewById<TextView>(R.id.tv_dropoff_time).setDefaultStyle()
    }

    private fun initExpandArrow() {
        view.findViewById<ImageView>(R.id.imageView_arrow_time_expand)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_thick))
    }

    private fun manageOnClickBlockTime() {
        // The flag is captured by the listener lambda. Calls to expandView or reduceView from
        // outside do not change it; the next tap simply flips the flag's own value. For example,
        // after an external expandView, the first tap still expands.
        var isOpen = false

        view.setOnClickListener {
            isOpen = !isOpen

            if (isOpen) expandView()
            else reduceView()
        }
    }

    /**
     * The picker is seeded with the pickup time and a DEPARTURE restriction. getTime and
     * getTypeRestriction read from it, so they fail with an uninitialized lateinit error if called
     * before init finishes.
     */
    private fun initTimePickerView() {
        timePickerView = TimePickerView(
            context,
            view.findViewById<ConstraintLayout>(R.id.block_time_picker),
            initialPickupTime,
            TimeRestrictionType.DEPARTURE,
            listener
        )
    }
    //endregion

    //region Show / Hide
    private fun showTimePickerView() {
        view.findViewById<ConstraintLayout>(R.id.block_time_picker).show()
    }

    private fun hideTimePickerView() {
        view.findViewById<ConstraintLayout>(R.id.block_time_picker).remove()
    }
    //endregion

    //region Animation
    private fun animateImageViewArrow(isOpen: Boolean) {
        view.findViewById<ImageView>(R.id.imageView_arrow_time_expand).apply {
            // Rotation is an absolute angle, not an increment, so repeated taps alternate between
            // 90 and 0 degrees rather than accumulating.
            if (isOpen) animate().rotation(90f).start() else animate().rotation(0f).start()
        }
    }
    //endregion

    //region Getters
    fun getTime() = timePickerView.getTime()
    /**
     * Both getters delegate to the picker, so they report the picker's current state rather than
     * the initial times passed to the constructor.
     */
    fun getTypeRestriction() = timePickerView.getTimeRestriction()
    //endregion

    //region Helper
    fun setInitialBookingTime() {
        // Public so callers can restore both labels to the constructor times in default style.
        // This undoes updatePickupTime or updateDropoffTime, each of which removes the other
        // label.
        initPickupTime()
        initDropoffTime()
    }

    fun updatePickupTime(pickupTime: Date) {
        // Only the pickup label stays visible. Bold text sets it apart from the default style
        // applied at init.
        view.findViewById<TextView>(R.id.tv_dropoff_time).remove()
        view.findViewById<TextView>(R.id.tv_pickup_time).show()
        view.findViewById<TextView>(R.id.tv_pickup_time).text = String.format(
            context.getString(R.string.LABEL_START_AT),
            DateFormatter.formatTime(pickupTime, DateFormat.SHORT)
        )
        view.findViewById<TextView>(R.id.tv_pickup_time).setBoldText()
    }

    fun updateDropoffTime(dropoffTime: Date) {
        // Mirror of updatePickupTime: the pickup label is removed and only the dropoff label is
        // shown, in bold.
        view.findViewById<TextView>(R.id.tv_pickup_time).remove()
        view.findViewById<TextView>(R.id.tv_dropoff_time).show()
        view.findViewById<TextView>(R.id.tv_dropoff_time).text = String.format(
            context.getString(R.string.LABEL_ARRIVE_AT),
            DateFormatter.formatTime(dropoffTime, DateFormat.SHORT)
        )
        view.findViewById<TextView>(R.id.tv_dropoff_time).setBoldText()
    }

    /**
     * Used both by the tap toggle and by outside callers.
     */
    fun expandView() {
        animateImageViewArrow(true)
        showTimePickerView()
    }

    fun reduceView() {
        animateImageViewArrow(false)
        hideTimePickerView()
    }
    //endregion
}
