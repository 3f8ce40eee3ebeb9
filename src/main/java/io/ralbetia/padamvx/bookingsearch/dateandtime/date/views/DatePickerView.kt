/*
 * Shows a paged calendar from the current month to the last bookable month and keeps the list of
 * dates the user picked. At construction it converts the given Date values to LocalDate, replaces
 * the parent's content with the inflated layout and configures the calendar. The day binder reads
 * the same selectedDates list that onDaySelected and onDayDeselected change, and it is redrawn
 * through notify calls after each change. Each month scroll rebuilds the title and the previous
 * and next arrows. The expand arrow switches between a one-row week strip and a six-row month
 * grid, and the title logic reads maxRowCount to tell which one is showing.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import com.kizitonwose.calendarview.utils.yearMonth
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.daysOfWeekFromLocale
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.DayViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.MonthViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.view_date_picker.view.*
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

class DatePickerView(
    private val context: Context,
    parent: ViewGroup,
    dates: ArrayList<Date> = arrayListOf(),
    private val listener: DatePickerDelegate? = null
) : DatePickerDelegate {

    /**
     * Inflated with attachToRoot false, so the init block must add it to the parent itself.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_date_picker, parent, false)
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")
    /**
     * This list is also handed to the day binder, so changes made here show up at the next bind
     * without copying.
     */
    val selectedDates = formatSelectedDates(dates)
    /**
     * DayViewContainer gets this value when each cell is created, so a later mode change does not
     * reach cells that already exist.
     */
    private var isMultipleSelection = true

    init {
        // The parent is cleared first, so after construction it holds only this picker.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    /**
     * In single selection mode the list is left as it is, and only the listener is told about the
     * deselection.
     */
    override fun onDayDeselected(day: CalendarDay) {
        if (isMultipleSelection) {
            selectedDates.remove(day.date)
            view.calendarView.notifyDayChanged(day)
        }

        listener?.onDayDeselected(day)
    }

    /**
     * The local list is updated before the listener is called, so a listener that reads
     * selectedDates or dates already sees the new choice.
     */
    override fun onDaySelected(day: CalendarDay) {
        if (isMultipleSelection) {
            selectedDates.add(day.date)
            view.calendarView.notifyDayChanged(day)
        } else {
            // In single selection mode the list holds at most one date, and it is empty if
            // nothing is selected yet.
            val previouslySelectedDay = selectedDates.firstOrNull()
            selectedDates.clear()
            selectedDates.add(day.date)
            view.calendarView.notifyDayChanged(day)
            // The old cell is redrawn as well so that it loses its selected state. It is skipped
            // on the first pick, when nothing was selected before.
            previouslySelectedDay?.let { view.calendarView.notifyDateChanged(it) }
        }

        listener?.onDaySelected(day)
    }

    fun enableWeekMode() {
        showExpandArrow()
    }

    fun disableWeekMode() {
        hideExpandArrow()
        expandCalendarView()
    }

    fun setSingleSelectionMode() {
        isMultipleSelection = false
    }

    fun setMultipleSelectionMode() {
        isMultipleSelection = true
    }

    /**
     * Cells that are already drawn are not refreshed here and keep their selected look until they
     * are bound again.
     */
    fun clearDates() {
        selectedDates.clear()
    }

    private fun initView() {
        // The last bookable day is today plus maxBookingDay. For example, with a maximum of 30,
        // the range ends 30 days after today, and the calendar stops at the month holding that
        // day.
        val maxBookingDay = ParametersManager.currentTerritoryParams.bookingFeatures.maxBookingDay
        val currentMonth = YearMonth.now()
        val today = LocalDate.now()
        val endDay = today.plusDays(maxBookingDay.toLong())
        val endMonth = endDay.yearMonth
        val daysOfWeek = io.ralbetia.padamvx.bookingsearch.dateandtime.date.views.daysOfWeekFromLocale()
        view.calendarView.setHasFixedSize(true)
        // The first day of the locale's week sets the column order, so the header binder must use
        // an array in the same order.
        view.calendarView.setup(currentMonth, endMonth, daysOfWeekFromLocale().first())
        view.calendarView.orientation = LinearLayout.HORIZONTAL
        view.calendarView.scrollMode = ScrollMode.PAGED
        // END_OF_ROW fills only the rest of the last week with next-month days instead of always
        // padding to six rows.
        view.calendarView.outDateStyle = OutDateStyle.END_OF_ROW
        bindDayView(selectedDates, today, endDay)
        bindHeaderView(daysOfWeek)
        setupCalendarNextArrowIcon()
        setupCalendarPreviousArrowIcon()
        setupCalendarExpandArrowIcon()
        // The calendar starts collapsed to a single week.
        reduceCalendarView()

        // Runs after each page settles. It rebuilds the title for the newly visible month or week
        // and updates both arrows.
        view.calendarView.monthScrollListener = {
            val yearTitle = updateMonthTitle(it)
            view.tv_month_title.text = yearTitle.capitalize(Locale.getDefault())
            view.tv_month_title.setBoldText()
            view.tv_month_title.setTextColorRes(R.color.ralbetiaColor2Black)
            manageChangeMonthActions(currentMonth, endMonth)
        }

        manageOnClickExpandCalendar(endMonth)
    }

    private fun bindHeaderView(daysOfWeek: Array<DayOfWeek>) {
        view.calendarView.monthHeaderResource = R.layout.view_calendar_week_days

        view.calendarView.monthHeaderBinder = object : MonthHeaderFooterBinder<MonthViewContainer> {

            override fun create(view: View): MonthViewContainer = MonthViewContainer(view)

            override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                // The tag marks a header that already has its labels. The weekday names never
                // change, so each recycled header is filled only once.
                if (container.calendarWeekDays.tag == null) {
                    container.calendarWeekDays.tag = month.yearMonth
                    // Each child is cast to TextView, and index i gets daysOfWeek[i], so the
                    // layout must have exactly seven TextView children.
                    container.calendarWeekDays.children.map { it as TextView }
                        .forEachIndexed { index, textView ->
                            textView.text = daysOfWeek[index].getDisplayName(
                                TextStyle.SHORT,
                                Locale.getDefault()
                            )
                            textView.setTextColorRes(R.color.ralbetiaColor2Black)
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        }
                }
            }
        }
    }

    private fun bindDayView(selectedDates: List<LocalDate>, today: LocalDate?, endDay: LocalDate?) {
        view.calendarView.dayViewResource = R.layout.view_calendar_day
        view.calendarView.dayBinder = object : DayBinder<DayViewContainer> {

            // The cell gets this picker as its delegate, so taps come back through onDaySelected
            // and onDayDeselected.
            override fun create(view: View) = DayViewContainer(this@DatePickerView, view, isMultipleSelection)

            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // The container keeps the day so that its click handler knows which date it stands
                // for.
                container.day = day
                val dayTextView = container.textView

                dayTextView.text = day.date.dayOfMonth.toString()
                // A recycled cell may have been disabled or greyed for the day it showed before.
                dayTextView.enable()
                dayTextView.setTextColorRes(R.color.ralbetiaColor2Black)

                endDay?.let {
                    if (isAfter(day, it)) {
                        disableDay(dayTextView)
                    }
                }

                today?.let {
                    if (isBefore(day, it)) {
                        disableDay(dayTextView)
                    }
                }

                when {
                    // Only days of the shown month get selection or today styling. In-dates and
                    // out-dates from neighbouring months are greyed and lose their background.
                    day.owner == DayOwner.THIS_MONTH -> {
                        when {
                            // Selection is checked before today, so a selected today shows as
                            // selected and not as hovered.
                            selectedDates.contains(day.date) -> {
                                dayTextView.isHovered = false
                                dayTextView.isSelected = true
                            }
                            today == day.date -> {
                                dayTextView.isHovered = true
                                dayTextView.isSelected = false
                            }
                            else -> {
                                dayTextView.isHovered = false
                                dayTextView.isSelected = false
                            }
                        }
                    }
                    else -> {
                        dayTextView.setTextColorRes(android.R.color.darker_gray)
                        dayTextView.background = null
                    }
                }
            }
        }
    }

    private fun setupCalendarNextArrowIcon() {
        // Both arrows use the same thin drawable, and the previous arrow is only rotated by 180
        // degrees.
        val drawable = Toolbox.tint(context, R.drawable.ic_arrow_thin, R.color.ralbetiaColor2Black)
        view.imageView_arrow_next.setImageDrawable(drawable)
    }

    private fun setupCalendarPreviousArrowIcon() {
        val drawable = Toolbox.tint(context, R.drawable.ic_arrow_thin, R.color.ralbetiaColor2Black)
        view.imageView_arrow_previous.setImageDrawable(drawable)
        view.imageView_arrow_previous.rotation = 180f
    }

    private fun setupCalendarExpandArrowIcon() {
        val drawable = Toolbox.tint(context, R.drawable.ic_arrow_thick, R.color.ralbetiaColor2TextGray)
        view.imageView_arrow_expand.setImageDrawable(drawable)
    }

    private fun showExpandArrow() {
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).show()
    }

    private fun hideExpandArrow() {
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).remove()
    }

    private fun expandArrowDown() {
        // Rotates to 90 degrees, the state shown while collapsed. expandArrowUp goes to -90, so
        // each switch turns the icon by half a turn.
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).animate().rotation(90.toFloat()).start()
    }

    private fun expandArrowUp() {
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).animate().rotation(-90.toFloat()).start()
    }

    private fun manageOnClickExpandCalendar(endMonth: YearMonth) {
        // The open state lives only in this closure and flips on every click. It is not read
        // anywhere else.
        var isOpen = true

        view.findViewById<ImageView>(R.id.imageView_arrow_expand).setOnClickListener {
            // If the calendar has no visible days yet, for example before layout, the click does
            // nothing and the state does not flip.
            val firstDate = view.calendarView.findFirstVisibleDay()?.date ?: return@setOnClickListener
            val lastDate = view.calendarView.findLastVisibleDay()?.date ?: return@setOnClickListener
            isOpen = !isOpen

            if (!isOpen) {
                reduceCalendarView()
                // When collapsing, it scrolls to the first visible date so that the strip shows
                // the week the user was looking at.
                view.calendarView.scrollToDate(firstDate)
            } else {
                expandCalendarView()
                val monthsAreEqual = firstDate.yearMonth == lastDate.yearMonth
                when (monthsAreEqual) {
                    // When expanding a week that spans two months, it moves to the later month,
                    // but never past endMonth. For example, a week that starts at the end of one
                    // month and ends in the next opens on the next month, unless the first month
                    // is already the last bookable one.
                    true -> view.calendarView.scrollToMonth(firstDate.yearMonth)
                    else -> view.calendarView.scrollToMonth(minOf(firstDate.yearMonth.next, endMonth))
                }
            }
        }
    }

    private fun reduceCalendarView() {
        expandArrowDown()
        // FIRST_MONTH with no boundaries lets the one-row strip page week by week across month
        // ends.
        view.calendarView.inDateStyle = InDateStyle.FIRST_MONTH
        view.calendarView.hasBoundaries = false
        view.calendarView.maxRowCount = 1
    }

    private fun expandCalendarView() {
        expandArrowUp()
        view.calendarView.inDateStyle = InDateStyle.ALL_MONTHS
        view.calendarView.hasBoundaries = true
        // Six rows is the most weeks a month can span. updateMonthTitle checks this same value to
        // tell the two modes apart.
        view.calendarView.maxRowCount = 6
    }


    private fun updateMonthTitle(it: CalendarMonth): String {
        var monthTitle: String
        var yearTitle: String

        when (view.calendarView.maxRowCount) {
            6 -> {//Expanded
                yearTitle = it.yearMonth.year.toString()
                monthTitle = monthTitleFormatter.format(it.yearMonth)
            }
            else -> { //Reduced
                // In week mode the visible page is one row, so its first and last days are the
                // ends of the shown week.
                val firstDate = it.weekDays.first().first().date
                val lastDate = it.weekDays.last().last().date
                if (firstDate.yearMonth == lastDate.yearMonth) {
                    yearTitle = firstDate.yearMonth.year.toString()
                    monthTitle = monthTitleFormatter.format(firstDate)
                } else {
                    //Take into account the case when the end and start dates are not in the same month
                    monthTitle = monthTitleFormatter.format(firstDate) + " - " + monthTitleFormatter.format(lastDate)
                    yearTitle = when {
                        firstDate.year == lastDate.year -> firstDate.yearMonth.year.toString()
                        else -> "${firstDate.yearMonth.year} - ${lastDate.yearMonth.year}"
                    }
                }
            }
        }

        return "$monthTitle $yearTitle"
    }


    private fun manageChangeMonthActions(currentMonth: YearMonth, endMonth: YearMonth) {
        // The click handlers capture the month that is visible now and are set again on every
        // scroll, so each tap moves one month from the page shown when the scroll ended.
        val calendarMonth = view.calendarView.findFirstVisibleMonth()
        if (calendarMonth != null) {
            if (calendarMonth.yearMonth == currentMonth) {
                // INVISIBLE is used instead of GONE, so the hidden arrow keeps its space and the
                // title does not shift.
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).visibility = View.INVISIBLE
            } else {
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).setOnClickListener {
                    view.calendarView.smoothScrollToMonth(calendarMonth.yearMonth.previous)
                }
            }

            if (calendarMonth.yearMonth == endMonth) {
                view.findViewById<ImageView>(R.id.imageView_arrow_next).visibility = View.INVISIBLE
            } else {
                view.findViewById<ImageView>(R.id.imageView_arrow_next).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.imageView_arrow_next).setOnClickListener {
                    view.calendarView.smoothScrollToMonth(calendarMonth.yearMonth.next)
                }
            }
        }
    }


    /**
     * Each Date is wrapped in java.sql.Date so that DateTimeUtils can turn it into a LocalDate
     * holding only the calendar day, with the time of day dropped.
     */
    private fun formatSelectedDates(dates: ArrayList<Date>): ArrayList<LocalDate> {
        val selectedDates = arrayListOf<LocalDate>()
        dates.forEach {
            selectedDates.add(DateTimeUtils.toLocalDate(java.sql.Date(it.time)))
        }

        return selectedDates
    }

    /**
     * This converts back the other way: each selected LocalDate becomes a java.sql.Date, which is
     * a Date at the start of that day.
     */
    private fun formatDate(): List<Date> {
        val selectedDates = arrayListOf<Date>()
        this.selectedDates.forEach {
            selectedDates.add(DateTimeUtils.toSqlDate(it))
        }
        return selectedDates
    }

    internal fun isBefore(currentDay: CalendarDay, targetDate: LocalDate): Boolean {
        return currentDay.date.month == targetDate.month && currentDay.day < targetDate.dayOfMonth
    }

    internal fun isAfter(currentDay: CalendarDay, targetDate: LocalDate): Boolean {
        return currentDay.date.month == targetDate.month && currentDay.day > targetDate.dayOfMonth
    }

    /**
     * Used for days outside the bookable range, so the cell looks like an out-of-month day and is
     * also disabled.
     */
    internal fun disableDay(dayTextView: TextView) {
        dayTextView.setTextColorRes(android.R.color.darker_gray)
        dayTextView.background = null
        dayTextView.disable()
    }

    /**
     * A new list is built each time this property is read, so changing the returned list does not
     * change the selection.
     */
    val dates get() = formatDate()

    /**
     * At least one date must be selected, because first() throws NoSuchElementException on an
     * empty list. In single selection mode this is the only selected date.
     */
    fun getDate(): Date = DateTimeUtils.toSqlDate(selectedDates.first())

}
