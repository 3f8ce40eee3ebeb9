// Stand-in for kizitonwose CalendarView 0.3.x (com.kizitonwose.calendarview), not served by Maven: a
// RecyclerView of month pages, each a header (monthHeaderResource) over rows of seven day cells
// (dayViewResource) filled through the app's binders; pages follow the in/out date styles, the row
// count and the month boundaries, and the first visible page is reported to monthScrollListener.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.kizitonwose.calendarview.utils.yearMonth
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

open class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; refresh() }
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; refresh() }
    var dayViewResource = 0
        set(value) { field = value; refresh() }
    var monthHeaderResource = 0
        set(value) { field = value; refresh() }
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    var orientation = LinearLayout.VERTICAL
        set(value) { field = value; pageLayout.orientation = value }
    var scrollMode = ScrollMode.CONTINUOUS
        set(value) {
            field = value
            snapHelper.attachToRecyclerView(if (value == ScrollMode.PAGED) this else null)
        }
    var inDateStyle = InDateStyle.ALL_MONTHS
        set(value) { field = value; rebuild() }
    var outDateStyle = OutDateStyle.END_OF_ROW
        set(value) { field = value; rebuild() }
    var maxRowCount = 6
        set(value) { field = value.coerceIn(1, 6); rebuild() }
    var hasBoundaries = true
        set(value) { field = value; rebuild() }

    private val pageLayout = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
    private val snapHelper = PagerSnapHelper()
    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek = DayOfWeek.MONDAY
    private var months: List<CalendarMonth> = emptyList()
    private var notifiedMonth: CalendarMonth? = null

    init {
        layoutManager = pageLayout
        adapter = MonthAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = notifyMonthScroll()
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyMonthScroll()
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        rebuild()
    }

    fun notifyDayChanged(day: CalendarDay) = notifyPages { day in it.weekDays.flatten() }

    fun notifyDateChanged(date: LocalDate) = notifyPages { page -> page.weekDays.any { week -> week.any { it.date == date } } }

    fun findFirstVisibleMonth(): CalendarMonth? = months.getOrNull(pageLayout.findFirstVisibleItemPosition())

    fun findFirstVisibleDay(): CalendarDay? = findFirstVisibleMonth()?.weekDays?.flatten()?.firstOrNull { it.owner == DayOwner.THIS_MONTH }

    fun findLastVisibleDay(): CalendarDay? =
        months.getOrNull(pageLayout.findLastVisibleItemPosition())?.weekDays?.flatten()?.lastOrNull { it.owner == DayOwner.THIS_MONTH }

    fun scrollToMonth(month: YearMonth) = pageOf(month)?.let { scrollToPosition(it) } ?: Unit

    fun smoothScrollToMonth(month: YearMonth) = pageOf(month)?.let { smoothScrollToPosition(it) } ?: Unit

    fun scrollToDate(date: LocalDate) {
        val page = months.indexOfFirst { m -> m.weekDays.any { week -> week.any { it.date == date && it.owner == DayOwner.THIS_MONTH } } }
        if (page >= 0) scrollToPosition(page)
    }

    private fun pageOf(month: YearMonth) = months.indexOfFirst { it.yearMonth == month }.takeIf { it >= 0 }

    private fun notifyPages(predicate: (CalendarMonth) -> Boolean) =
        months.forEachIndexed { index, page -> if (predicate(page)) adapter?.notifyItemChanged(index) }

    private fun notifyMonthScroll() {
        val month = findFirstVisibleMonth() ?: return
        if (month != notifiedMonth) {
            notifiedMonth = month
            monthScrollListener?.invoke(month)
        }
    }

    private fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    /** Lays the days out again into pages, after setup or a change of style. */
    private fun rebuild() {
        val start = startMonth ?: return
        val end = endMonth ?: return
        months = if (hasBoundaries) {
            generateSequence(start) { if (it < end) it.plusMonths(1) else null }.flatMap { ym ->
                val withInDates = inDateStyle == InDateStyle.ALL_MONTHS || (inDateStyle == InDateStyle.FIRST_MONTH && ym == start)
                weeks(ym.atDay(1), ym.atEndOfMonth(), withInDates, outDateStyle == OutDateStyle.END_OF_GRID)
                    .chunked(maxRowCount).map { CalendarMonth(ym, it) }
            }.toList()
        } else {
            weeks(start.atDay(1), end.atEndOfMonth(), inDateStyle != InDateStyle.NONE, false).chunked(maxRowCount).map { rows ->
                CalendarMonth(rows.flatten().first { it.owner == DayOwner.THIS_MONTH }.date.yearMonth, rows)
            }
        }
        notifiedMonth = null
        refresh()
        post { notifyMonthScroll() }
    }

    /** The rows of seven days from first to last, padded before with the previous days (or left out) and after with the next ones. */
    private fun weeks(first: LocalDate, last: LocalDate, withInDates: Boolean, sixRows: Boolean): List<List<CalendarDay>> {
        val lead = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        var day = first.minusDays(lead.toLong())
        val rows = ArrayList<List<CalendarDay>>()
        while (!day.isAfter(last) || (sixRows && rows.size < 6)) {
            val row = (0 until 7).map { day.plusDays(it.toLong()) }.map { date ->
                CalendarDay(date, when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    date.isAfter(last) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                })
            }.filter { withInDates || it.owner != DayOwner.PREVIOUS_MONTH }
                .filter { outDateStyle != OutDateStyle.NONE || it.owner != DayOwner.NEXT_MONTH }
            rows.add(row)
            day = day.plusDays(7)
        }
        return rows
    }

    private class PageHolder(val page: LinearLayout) : ViewHolder(page)

    private inner class MonthAdapter : Adapter<PageHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val month = months[position]
            val inflater = LayoutInflater.from(holder.page.context)
            holder.page.removeAllViews()
            (monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?)?.takeIf { monthHeaderResource != 0 }?.let { binder ->
                val header = inflater.inflate(monthHeaderResource, holder.page, false)
                holder.page.addView(header)
                binder.bind(binder.create(header), month)
            }
            val binder = (dayBinder as DayBinder<ViewContainer>?)?.takeIf { dayViewResource != 0 } ?: return
            for (week in month.weekDays) {
                val row = LinearLayout(holder.page.context)
                holder.page.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val lead = if (week.size < 7 && week.first().owner == DayOwner.THIS_MONTH && week.first().date.dayOfMonth == 1) 7 - week.size else 0
                repeat(lead) { row.addView(View(row.context), LinearLayout.LayoutParams(0, 0, 1f)) }
                for (day in week) {
                    val cell = inflater.inflate(dayViewResource, row, false)
                    row.addView(cell, LinearLayout.LayoutParams(0, cell.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    // Here create runs on every bind with a newly inflated cell, while the library
                    // creates each cell's container once and afterwards only calls bind on it.
                    binder.bind(binder.create(cell), day)
                }
                repeat(7 - week.size - lead) { row.addView(View(row.context), LinearLayout.LayoutParams(0, 0, 1f)) }
            }
        }
    }
}
