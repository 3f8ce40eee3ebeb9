/*
 * Builds a collapsible date chooser for changing a booking: on construction it inflates its
 * layout, puts it in place of whatever the parent held, and fills in the title, the current date,
 * the arrow icon and an embedded DatePickerView preselected with the initial booking date. Tapping
 * the view toggles between expanded and reduced, and it starts reduced. Picker callbacks go
 * straight to the given DatePickerDelegate, while callers use updateDate, setInitialtDate and
 * getDate to show or read the chosen date.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.changebooking.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.DatePickerView
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setDefaultStyle
import io.ralbetia.utils.show

import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

class ChangeDateView(
    private val context: Context,
    parent: ViewGroup,
    private val initialBookingDate: Date,
    private val listener: DatePickerDelegate
) {
    /**
     * Inflated with attachToRoot false because the init block adds it to the parent itself, after
     * clearing it.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_change_date, parent, false)
    private lateinit var datePickerView: DatePickerView

    /**
     * Runs after the property initializers, so view already exists here; removeAllViews leaves
     * this view as the parent's only child.
     */
    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    /**
     * datePickerView is created before reduceView runs, so the picker block exists when it gets
     * hidden, and getDate never meets an uninitialized lateinit field once construction ends.
     */
    private fun initView() {
        initChangeDateTitle()
        setInitialtDate()
        initExpandArrow()
        initDatePickerView()
        manageOnClickBlockDate()
        reduceView()
    }

    private fun initChangeDateTitle() {
        view.findViewById<TextView>(R.id.tv_change_date_title).setText(context.getString(R.string.ACTION_MODIFY_BOOKING_DATE))
    }

    private fun initDatePickerView() {
        // A single-element list holding the booking date, so the picker opens with that date
        // already selected.
        val selectedDates = ArrayList<Date>().apply {
            add(initialBookingDate)
        }    
        val blockDatePicker = view.findViewById<ConstraintLayout>(R.id.block_date_picker)
        // Single selection mode limits the picker to one date; the delegate is passed through, so
        // selections reach the caller without going through this class.
        datePickerView = DatePickerView(context, blockDatePicker, selectedDates, listener).apply {
            this.disableWeekMode()
            this.setSingleSelectionMode()
        }
    }

    private fun initExpandArrow() {
        view.findViewById<ImageView>(R.id.imageView_arrow_date_expand).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_thick))
    }

    private fun manageOnClickBlockDate() {
        // Captured by the click lambda and kept for its lifetime; it starts false to match the
        // reduceView call at the end of initView, so the first tap expands and the second reduces.
        var isOpen = false
        view.setOnClickListener {
            isOpen = !isOpen
            if (isOpen) {
                expandView()
            } else {
                reduceView()
            }
        }
    }

    private fun showDatePickerView() {
        val blockDatePicker = view.findViewById<ConstraintLayout>(R.id.block_date_picker)
        blockDatePicker.show()
    }

    private fun hideDatePickerView() {
        val blockDatePicker = view.findViewById<ConstraintLayout>(R.id.block_date_picker)
        blockDatePicker.remove()
    }

    private fun animateImageViewArrow(isOpen: Boolean) {
        val viewArrow = view.findViewById<ImageView>(R.id.imageView_arrow_date_expand)
        if (isOpen) {
            // Rotation is absolute, not additive, so calling expandView twice leaves the arrow at
            // 90 degrees rather than 180.
            viewArrow.animate().rotation(90f).start()
        } else {
            viewArrow.animate().rotation(0f).start()
        }
    }

    fun getDate() = datePickerView.getDate()

    fun setInitialtDate() {
        view.findViewById<TextView>(R.id.tv_current_date).setText(DateFormatter.formatDate(initialBookingDate, DateFormat.LONG))
        view.findViewById<TextView>(R.id.tv_current_date).setDefaultStyle()
    }

    /**
     * Shows the given date in bold, where setInitialtDate uses the default style, so a picked date
     * is displayed differently from the original.
     */
    fun updateDate(date: Date) {
        view.findViewById<TextView>(R.id.tv_current_date).setText(DateFormatter.formatDate(date, DateFormat.LONG))
        view.findViewById<TextView>(R.id.tv_current_date).setBoldText()
    }

    fun expandView() {
        animateImageViewArrow(true)
        showDatePickerView()
    }

    fun reduceView() {
        animateImageViewArrow(false)
        hideDatePickerView()
    }
}
