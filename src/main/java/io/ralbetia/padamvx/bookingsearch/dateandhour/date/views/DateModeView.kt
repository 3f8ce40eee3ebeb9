/*
 * Builds a date-and-hour picker panel. It inflates its layout into the given parent, replacing
 * that parent's children, then sets up a departure/arrival choice, hour and minute pickers, and a
 * horizontally paged calendar that runs from the current month to two months later. Each time a
 * month scrolls into view, the calendar's listener rewrites the title and updates the
 * previous/next arrows. The arrow toggle switches between a one-row strip and full six-row months,
 * then scrolls so the same dates stay in view. updateMonthTitle reads maxRowCount, which the
 * toggle sets, to tell which of the two layouts is showing.
 */
package io.ralbetia.padamvx.bookingsearch.dateandhour.date.views

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import com.kizitonwose.calendarview.utils.yearMonth
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.MonthViewContainer
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.getString
import java.util.Calendar
import kotlinx.android.synthetic.main.view_date_mode.view.*
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

class DateModeView(
    private val context: Context,
    parent: ViewGroup
) : DatePickerDelegate {

    /**
     * The layout is inflated without attaching, so init can clear the parent and add it as the
     * only child.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.view_date_mode, parent, false)

    /**
     * This gives only the month name in the default locale; updateMonthTitle adds the year
     * separately.
     */
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")

    /**
     * The parent is emptied before the view is added, and the widgets are configured only after
     * the view is attached.
     */
    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initTimePickers()
        initDatePicker()
    }

    private fun initTimePickers() {
        // Index 0 is departure and index 1 is arrival, matching the type picker's range of 0..1.
        val typeTexts = arrayOf(
            getString(context, TimeRestrictionType.DEPARTURE.value),
            getString(context, TimeRestrictionType.ARRIVAL.value)
        )
        val calendar = Calendar.getInstance()

        // The hour picker's range follows this list's length (0..23), so it covers every hour of
        // the day.
        val hoursList = arrayOf(
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"
        )

        // The label starts with the departure text, which is index 0 of the type picker.
        view.tv_choose_hour.text = context.getString(R.string.LABEL_TIME_RESTRICTION_DEPARTURE)
        view.numberPicker_type.minValue = 0
        view.numberPicker_type.maxValue = 1
        view.numberPicker_type.displayedValues = typeTexts

        view.numberPicker_hour.minValue = 0
        view.numberPicker_hour.maxValue = hoursList.size - 1
        view.numberPicker_hour.displayedValues = hoursList
        // The value equals the current hour because the list is zero-padded from 0 to 23; at 14:37
        // the value is 14 and shows "14".
        view.numberPicker_hour.value = calendar.get(Calendar.HOUR_OF_DAY)

        view.numberPicker_minute.minValue = 0
        // No displayedValues are set, so the minute picker shows the raw numbers 0..59.
        view.numberPicker_minute.maxValue = 59
    }

    private fun initDatePicker() {
        // The window covers three months: with a current month of May, endMonth is July. The same
        // bounds are used for arrow visibility and for scroll clamping.
        val currentMonth = YearMonth.now()
        val endMonth = currentMonth.plusMonths(2)
        // This is ordered from the locale's first day of the week, so weeks[i] labels header
        // column i.
        val weeks = daysOfWeekFromLocale()

        view.block_calendarView.setup(currentMonth, endMonth, daysOfWeekFromLocale().first())
        view.block_calendarView.orientation = RecyclerView.HORIZONTAL
        view.block_calendarView.scrollMode = ScrollMode.PAGED
        view.block_calendarView.outDateStyle = OutDateStyle.END_OF_ROW

        bindDayView()

        /**** Calendar Header  ****/

        view.block_calendarView.monthHeaderResource = R.layout.view_calendar_week_days
        view.block_calendarView.monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View) = MonthViewContainer(view)
                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    // Setup each header day text if we have not done that already.
                    if (container.calendarWeekDays.tag == null) {
                        container.calendarWeekDays.tag = month.yearMonth
                        container.calendarWeekDays.children.map { it as TextView }
                            .forEachIndexed { index, textView ->
                                textView.text = weeks[index].name.take(3)
                                textView.setTextColor(
                                    ContextCompat.getColor(
                                        view.context,
                                        R.color.colorAccent
                                    )
                                )
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            }
                    }
                }
            }

        // This runs when a new month becomes visible. It sets the title first, then the arrows for
        // that month.
        view.block_calendarView.monthScrollListener = { calendarMonth ->
            val monthTitle = updateMonthTitle(calendarMonth)
            view.tv_month_title.text = monthTitle.capitalize()
            manageChangeMonthActions(currentMonth, endMonth)
        }

        // The click listener captures this flag and flips it on every click. Because it starts
        // true, the first click switches to the single-row layout.
        var isWeekMode = true
        view.imageView_arrow.setOnClickListener {
            // The visible range is read before the row count changes, because changing it alters
            // what is visible. If no day is visible, the click is ignored and the flag stays as it
            // was.
            val firstDate =
                view.block_calendarView.findFirstVisibleDay()?.date ?: return@setOnClickListener
            val lastDate =
                view.block_calendarView.findLastVisibleDay()?.date ?: return@setOnClickListener
            isWeekMode = !isWeekMode

            if (!isWeekMode) {
                // In the single-row layout, hasBoundaries is false, so rows run across month
                // edges, and the arrow turns 180 degrees.
                view.block_calendarView.inDateStyle = InDateStyle.FIRST_MONTH
                view.block_calendarView.hasBoundaries = false
                view.block_calendarView.maxRowCount = 1
                view.imageView_arrow.animate().rotation(180f).start()
            } else {
                view.block_calendarView.inDateStyle = InDateStyle.ALL_MONTHS
                view.block_calendarView.hasBoundaries = true
                view.block_calendarView.maxRowCount = 6
                view.imageView_arrow.animate().rotation(0f).start()
            }

            // When returning to full months, a week inside one month shows that month. A week that
            // straddles two months shows the later one, capped at endMonth; for example, a week
            // from Mar 30 to Apr 5 shows April.
            if (isWeekMode) {
                if (firstDate.yearMonth == lastDate.yearMonth) {
                    view.block_calendarView.scrollToMonth(firstDate.yearMonth)
                } else {
                    view.block_calendarView.scrollToMonth(minOf(firstDate.yearMonth.next, endMonth))
                }
            } else {
                // When entering the single-row layout, the calendar scrolls to the row containing
                // the first previously visible date.
                view.block_calendarView.scrollToDate(firstDate)
            }
        }
    }

    /**
     * This returns "<month> <year>". A maxRowCount of 6 means full months; any other value means a
     * single row.
     */
    private fun updateMonthTitle(calendarMonth: CalendarMonth): String {
        var year: String
        var monthTitle: String

        if (view.block_calendarView.maxRowCount == 6) {
            year = calendarMonth.yearMonth.year.toString()
            monthTitle = monthTitleFormatter.format(calendarMonth.yearMonth)
        } else {
            // In the single-row layout, the page holds one week. Its first and last days decide
            // whether the title names one month or a range.
            val firstDate = calendarMonth.weekDays.first().first().date
            val lastDate = calendarMonth.weekDays.last().last().date

            if (firstDate.yearMonth == lastDate.yearMonth) {
                year = firstDate.yearMonth.year.toString()
                monthTitle = monthTitleFormatter.format(firstDate)
            } else {
                // For example, a row from Mar 30 to Apr 5 gives "March - April" with one year. A
                // row that crosses a new year also joins both years with " - ".
                monthTitle =
                    monthTitleFormatter.format(firstDate) + " - " + monthTitleFormatter.format(
                        lastDate
                    )
                year = if (firstDate.year == lastDate.year) {
                    firstDate.yearMonth.year.toString()
                } else {
                    firstDate.yearMonth.year.toString() + " - " + lastDate.yearMonth.year.toString()
                }
            }
        }

        return "$monthTitle $year"
    }

    /**
     * This runs on every scroll. It re-registers the arrow listeners around the first visible
     * month, so each click moves one month relative to the month shown when the listener was set.
     */
    private fun manageChangeMonthActions(currentMonth: YearMonth, endMonth: YearMonth) {
        view.block_calendarView.findFirstVisibleMonth()
            ?.let {

                // if month is on the currend month(that's the first month), we are able to change the next month only
                if (it.yearMonth == currentMonth) {
                    // INVISIBLE keeps the arrow's layout space while hiding it.
                    view.imageView_arrow_previous.visibility = View.INVISIBLE
                } else {
                    view.imageView_arrow_previous.visibility = View.VISIBLE
                    view.imageView_arrow_previous.setOnClickListener { _ ->
                        view.block_calendarView.smoothScrollToMonth(it.yearMonth.previous)
                    }
                }

                // if month is the last month (two months later), we are able to change the previous month only
                if (it.yearMonth == endMonth) {
                    view.imageView_arrow_next.visibility = View.INVISIBLE
                } else {
                    view.imageView_arrow_next.visibility = View.VISIBLE
                    view.imageView_arrow_next.setOnClickListener { _ ->
                        view.block_calendarView.smoothScrollToMonth(it.yearMonth.next)
                    }
                }
            }
    }

    override fun onDaySelected(day: CalendarDay) {
    }

    private fun bindDayView() {
        view.block_calendarView.dayViewResource = R.layout.view_calendar_day
    }
}
