/*
 * Builds a date-and-time picker panel inside a given parent: a departure/arrival selector with
 * hour and minute wheels, and a horizontally paged calendar limited to the current month and the
 * two after it. Construction inflates the layout, puts it into the parent, then sets up the
 * pickers and the calendar, and all later behaviour runs through listeners registered at that
 * point. Each calendar scroll refreshes the title text and the previous/next arrows. A separate
 * arrow switches between a full month grid and a single week row, and the title format follows
 * whichever mode maxRowCount currently holds.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.kizitonwose.calendarview.CalendarView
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
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.DayViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.MonthViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.getString
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import java.util.Calendar

/**
 * Replaces whatever the parent held with its own layout as soon as it is constructed, so one
 * instance owns the parent's content.
 */
internal class DateModeView(val context: Context, parent: ViewGroup): DatePickerDelegate {

    /**
     * Inflated without attaching, then added by hand in init after the parent is emptied.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_date_mode, parent, false)
    /**
     * Full month name, formatted with the default locale.
     */
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")

    init {
        parent.removeAllViews()
        parent.addView(view)
        // Runs after the view is in the parent, so every findViewById below resolves against the
        // inflated layout.
        initView()
    }

    private fun initView() {
        initTimePickers()
        initDatePicker()
    }

    private fun initTimePickers() {
        // The order here fixes the meaning of the type picker's index: 0 is departure, 1 is
        // arrival.
        val dispTypes: Array<String> = arrayOf(
            getString(context, TimeRestrictionType.DEPARTURE.value),
            getString(context, TimeRestrictionType.ARRIVAL.value))
        // Read only for the current hour, which becomes the hour picker's starting value.
        val c: Calendar = Calendar.getInstance()
        // Index i shows as two digits, so picker value 7 displays "07" and the value still equals
        // the hour.
        val arrayForHours: Array<String> = arrayOf("00",
            "01",
            "02",
            "03",
            "04",
            "05",
            "06",
            "07",
            "08",
            "09",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23")

        view.findViewById<TextView>(R.id.tv_choose_hour).text = context.getString(R.string.LABEL_TIME_RESTRICTION_DEPARTURE)
        view.findViewById<NumberPicker>(R.id.numberPicker_type).minValue = 0
        view.findViewById<NumberPicker>(R.id.numberPicker_type).maxValue = 1
        // displayedValues must hold exactly maxValue - minValue + 1 entries, here 2.
        view.findViewById<NumberPicker>(R.id.numberPicker_type).displayedValues = dispTypes

        view.findViewById<NumberPicker>(R.id.numberPicker_hour).minValue = 0
        view.findViewById<NumberPicker>(R.id.numberPicker_hour).maxValue = 23
        view.findViewById<NumberPicker>(R.id.numberPicker_hour).displayedValues = arrayForHours
        view.findViewById<NumberPicker>(R.id.numberPicker_hour).value = c.get(Calendar.HOUR_OF_DAY)

        view.findViewById<NumberPicker>(R.id.numberPicker_minute).minValue = 0
        // No displayed values are set, so minutes show as plain numbers starting at 0.
        view.findViewById<NumberPicker>(R.id.numberPicker_minute).maxValue = 59
    }

    private fun initDatePicker() {
        val currentMonth = YearMonth.now()
        // Three months in total: the current month M, then M+1 and M+2; the arrows and the expand
        // logic never go past this end month.
        val endMonth = currentMonth.plusMonths(2)
        // Created empty here and only read by the day binder.
        val selectedDates = mutableSetOf<LocalDate>()
        val today = LocalDate.now()
        val weekDays = daysOfWeekFromLocale()

        // The week starts on the locale's first day, and the header labels below use the same
        // order from weekDays.
        view.findViewById<CalendarView>(R.id.block_calendarView).setup(currentMonth, endMonth, daysOfWeekFromLocale().first())
        view.findViewById<CalendarView>(R.id.block_calendarView).orientation = LinearLayout.HORIZONTAL
        view.findViewById<CalendarView>(R.id.block_calendarView).scrollMode = ScrollMode.PAGED
        // Only the last row is padded with days of the next month, so a month takes as many rows
        // as it needs.
        view.findViewById<CalendarView>(R.id.block_calendarView).outDateStyle = OutDateStyle.END_OF_ROW

        bindDayView(selectedDates, today)
        view.findViewById<CalendarView>(R.id.block_calendarView).monthHeaderResource = R.layout.view_calendar_week_days
        view.findViewById<CalendarView>(R.id.block_calendarView).monthHeaderBinder = object : MonthHeaderFooterBinder<MonthViewContainer> {
            override fun create(view: View) = MonthViewContainer(view)
            override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                // The tag marks a header container whose labels are already set, so a recycled
                // container is not filled again. Labels are the first three letters of the enum
                // name, such as "MON", and the header layout must have only TextView children and
                // no more than seven of them.
                if (container.calendarWeekDays.tag == null) {
                    container.calendarWeekDays.tag = month.yearMonth
                    container.calendarWeekDays.children.map { it as TextView }.forEachIndexed { index, textView ->
                        textView.text = weekDays[index].name.take(3)
                        textView.setTextColorRes(R.color.colorAccent)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    }
                    month.yearMonth
                }
            }
        }

        // Fires when paging lands on a new month, or on a new week row in week mode; capitalize
        // makes a lowercase locale month name start with a capital.
        view.findViewById<CalendarView>(R.id.block_calendarView).monthScrollListener = { calendarMonth ->
            val formattedTitle =  updateMonthTitle(calendarMonth)
            view.findViewById<TextView>(R.id.tv_month_title).text = formattedTitle.capitalize()
            manageChangeMonthActions(currentMonth, endMonth)
        }

        // True means the six-row month grid; false means a single week row.
        var maxRowCountIsOpen = true
        view.findViewById<ImageView>(R.id.imageView_arrow).setOnClickListener {
            // With nothing visible the click returns before the mode flag changes, so the flag
            // stays in step with the calendar.
            val firstDate = view.findViewById<CalendarView>(R.id.block_calendarView).findFirstVisibleDay()?.date ?: return@setOnClickListener
            val lastDate = view.findViewById<CalendarView>(R.id.block_calendarView).findLastVisibleDay()?.date ?: return@setOnClickListener

            maxRowCountIsOpen = !maxRowCountIsOpen

            if (!maxRowCountIsOpen) {
                // In week mode in-dates are kept only for the first month and boundaries are
                // dropped, so weeks run on across months as one row per page.
                view.findViewById<CalendarView>(R.id.block_calendarView).inDateStyle = InDateStyle.FIRST_MONTH
                view.findViewById<CalendarView>(R.id.block_calendarView).hasBoundaries = false
                view.findViewById<CalendarView>(R.id.block_calendarView).maxRowCount = 1
                view.findViewById<ImageView>(R.id.imageView_arrow).animate().rotation(180F).start()
            } else {
                view.findViewById<CalendarView>(R.id.block_calendarView).inDateStyle = InDateStyle.ALL_MONTHS
                view.findViewById<CalendarView>(R.id.block_calendarView).hasBoundaries = true
                view.findViewById<CalendarView>(R.id.block_calendarView).maxRowCount = 6
                view.findViewById<ImageView>(R.id.imageView_arrow).animate().rotation(0F).start()
            }

            // When expanding, a week inside one month returns to that month. A week that spans M
            // and M+1 goes to M+1, capped at endMonth. When collapsing, scrolling to the first
            // visible date shows the week that holds it.
            if (maxRowCountIsOpen) {
                if (firstDate.yearMonth == lastDate.yearMonth) {
                    view.findViewById<CalendarView>(R.id.block_calendarView).scrollToMonth(firstDate.yearMonth)
                } else {
                    view.findViewById<CalendarView>(R.id.block_calendarView).scrollToMonth(minOf(firstDate.yearMonth.next, endMonth))
                }
            } else {
                view.findViewById<CalendarView>(R.id.block_calendarView).scrollToDate(firstDate)

            }
        }
    }

    /**
     * Reads maxRowCount at call time, so the toggle above changes what the next scroll shows.
     * Month mode gives "month year". Week mode uses the row's first and last days: the same month
     * gives "month year", two months give "m1 - m2 year", and a week crossing the new year gives
     * "m1 - m2 y1 - y2".
     */
    private fun updateMonthTitle(calendarMonth: CalendarMonth): String {
        val title: String
        val year: String
        if (view.findViewById<CalendarView>(R.id.block_calendarView).maxRowCount == 6) {
            // Mode mois uniquement
            year = monthTitleFormatter.format(calendarMonth.yearMonth)
            title = calendarMonth.yearMonth.year.toString()
        } else {
            // Mode semaine
            val firstDate = calendarMonth.weekDays.first().first().date
            val lastDate = calendarMonth.weekDays.last().last().date

            if (firstDate.yearMonth == lastDate.yearMonth) {
                year = monthTitleFormatter.format(firstDate)
                title = firstDate.yearMonth.year.toString()
            } else {
                year = "${monthTitleFormatter.format(firstDate)} - ${monthTitleFormatter.format(lastDate)}"
                title = if (firstDate.year == lastDate.year) {
                    firstDate.yearMonth.year.toString()
                } else {
                    "${firstDate.yearMonth.year} - ${lastDate.yearMonth.year}"
                }
            }
        }
        // The month text held in year comes first, then the year text held in title.
        return "$year $title"
    }

    /**
     * Hides the previous arrow on the first allowed month and the next arrow on the last.
     * isInvisible keeps their space in the layout, so the title does not shift.
     */
    private fun manageChangeMonthActions(currentMonth: YearMonth, endMonth: YearMonth) {
        view.findViewById<CalendarView>(R.id.block_calendarView).findFirstVisibleMonth()?.let {
            if (it.yearMonth == currentMonth) {
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).isInvisible = true
            } else {
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).isVisible = true
                // The listener is set again on every scroll and captures the month visible at that
                // moment, so a tap pages one month from there.
                view.findViewById<ImageView>(R.id.imageView_arrow_previous).setOnClickListener { _ -> view.findViewById<CalendarView>(R.id.block_calendarView).smoothScrollToMonth(it.yearMonth.previous) }
            }
            if (it.yearMonth == endMonth) {
                view.findViewById<ImageView>(R.id.imageView_arrow_next).isInvisible = true
            } else {
                view.findViewById<ImageView>(R.id.imageView_arrow_next).isVisible = true
                view.findViewById<ImageView>(R.id.imageView_arrow_next).setOnClickListener { _ -> view.findViewById<CalendarView>(R.id.block_calendarView).smoothScrollToMonth(it.yearMonth.next) }
            }
        }
    }

    /**
     * Colours each cell when the calendar binds it; containers are reused, so each branch that
     * draws no highlight clears the background.
     */
    private fun bindDayView(selectedDates: MutableSet<LocalDate>, today: LocalDate) {
        view.findViewById<CalendarView>(R.id.block_calendarView).dayViewResource = R.layout.view_calendar_day
        view.findViewById<CalendarView>(R.id.block_calendarView).dayBinder = object : DayBinder<DayViewContainer> {
            override fun create(view: View) = DayViewContainer(this@DateModeView, view)

            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // Stores the day on the container before drawing it.
                container.day = day
                container.textView.text = day.date.dayOfMonth.toString()
                // Days shown from the previous or next month are drawn grey with no background,
                // whatever their date.
                if (day.owner == DayOwner.THIS_MONTH) {
                    when {
                        selectedDates.contains(day.date) -> {
                            container.textView.setTextColorRes(R.color.colorPrimary)
                        }
                        // Today gets a highlight drawable; a date in selectedDates takes the
                        // earlier branch and gets no background set here.
                        today == day.date -> {
                            container.textView.setTextColorRes(R.color.colorPrimary)
                            container.textView.setBackgroundResource(R.drawable.bkg_calendar_day_current)
                        }
                        else -> {
                            container.textView.setTextColorRes(R.color.colorPrimary)
                            container.textView.background = null
                        }
                    }
                } else {
                    container.textView.setTextColorRes(android.R.color.darker_gray)
                    container.textView.background = null
                }

            }
        }
    }

    override fun onDayDeselected(day: CalendarDay) {

    }

    override fun onDaySelected(day: CalendarDay) {

    }
}
