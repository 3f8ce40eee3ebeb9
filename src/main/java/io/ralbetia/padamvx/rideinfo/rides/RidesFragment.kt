/*
 * Hosts three ride tabs (upcoming, past, cancelled) in a view pager. When opened after a
 * multi-date booking, it also shows a banner listing the dates that could not be booked.
 * onViewCreated hides the banner, then checks the arguments. It then builds the pager, styles the
 * tabs and finally clears the booking search service. That order matters, because the multi-date
 * check reads the service's search responses before cleanData runs. Each tab shows a custom
 * TextView that selectTab and unSelectTab restyle: bold with the primary color when selected,
 * normal with the text color otherwise.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout

import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.fragment_rides.*

class RidesFragment : NewInstanceFragment() {

    companion object {
        private const val EXTRA_HASHMAP = "extra-hashmap"
        const val EXTRA_MULTIDATE_BOOKINGS = "extra-multidate-bookings"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden by default; only checkMultidateBookings reveals it, and only when some date
        // failed.
        hideAlertBanner()
        // A missing or wrongly typed hashmap or bookings entry skips the banner check without
        // error.
        arguments?.apply {
            (getSerializable(EXTRA_HASHMAP) as? HashMap<String, Any>)?.also {
                (it[EXTRA_MULTIDATE_BOOKINGS] as? HashMap<java.util.Date, Any>)?.also { multiBookings ->
                    checkMultidateBookings(multiBookings)
                }
            }
        }

        setupViewPager()
        initTab()
        // Runs after checkMultidateBookings, which reads this service's search responses.
        Ralbetia.bookingSearchService.cleanData()
    }

    private fun initTab() {
        // setupWithViewPager builds the tabs from the adapter's page titles, so setupViewPager
        // must already have set the adapter.
        tab_rides.setupWithViewPager(viewPager_rides)
        initTabLayoutView()
        manageOnSelectedTab()
    }

    private fun setupViewPager() {
        val adapter = RidesTabAdapter(childFragmentManager)
        // getPageName returns a nullable name; each !! throws if no page name is found for its
        // key.
        adapter.add(Nodes.getPageName("Fragment_UPCOMING_RIDES", requireContext())!!, UpcomingRidesFragment())
        adapter.add(Nodes.getPageName("Fragment_PAST_RIDES", requireContext())!!, PastRidesFragment())
        adapter.add(Nodes.getPageName("Fragment_CANCELLED_RIDES", requireContext())!!, CancelledRidesFragment())
        viewPager_rides.adapter = adapter
    }

    private fun initTabLayoutView() {
        val tabCount = tab_rides.tabCount
        for (i in 0 until tabCount) {
            tab_rides?.getTabAt(i)?.apply tab@{
                // Replaces the default tab label with a TextView, so the listener below can cast
                // customView back to TextView.
                TextView(activity!!).apply {
                    // The custom view must be attached before its layout params are available
                    this@tab.customView = this
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    text = this@tab.text
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                    // The first tab is styled by hand, because the selection listener is only
                    // added afterwards in manageOnSelectedTab.
                    if (i == 0) selectTab(this)
                }
            }
        }
    }

    private fun manageOnSelectedTab() {
        tab_rides.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager_rides.currentItem = tab.position
                // Tabs without a custom view give null, which selectTab ignores.
                val selectedTab: TextView? = tab.customView as TextView?
                selectTab(selectedTab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val unselectedTab: TextView? = tab.customView as TextView?
                unSelectTab(unselectedTab)
            }

            // Reselecting the current tab changes nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun selectTab(selectedTab: TextView?) {
        // A null family with a style applies that style to the default typeface.
        selectedTab?.setTypeface(null, Typeface.BOLD)
        selectedTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
    }

    private fun unSelectTab(unselectedTab: TextView?) {
        unselectedTab?.setTypeface(null, Typeface.NORMAL)
        unselectedTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
    }

    // The map pairs each requested date with a success flag. Any date flagged false, and any
    // search response carrying an error code, adds a line to the banner. For example, {Mon: true,
    // Tue: false} plus an errored response for Wed gives the header followed by "\n- Tue\n- Wed".
    // A date reported by both loops is listed twice.
    private fun checkMultidateBookings(bookings: HashMap<java.util.Date, Any>) {
        var text = ""

        for (item in bookings) {
            // Each value must be a Boolean, or this cast throws.
            if (item.value as Boolean == false) {
                showAlertBanner()
                text += "\n- ${DateFormatter.formatDateWithDayOfWeek(item.key)}"
            }
        }

        for (response in Ralbetia.bookingSearchService.search.responses) {
            // A response counts as failed whenever its errorCode converts to a non-null Int.
            response.errorCode?.toInt()?.let {
                showAlertBanner()
                text += "\n- ${DateFormatter.formatDateWithDayOfWeek(response.date)}"
            }
        }

        // The text is always set, but the banner stays hidden when neither loop found a failure.
        initAlertBanner(getString(R.string.FLOW_HELPER_MD_ERROR_ON_BOOKINGS) + text)
    }

    private fun initAlertBanner(text: String) {
        banner_alert_unbooked_dates.initBannerText(text)
    }

    private fun showAlertBanner() {
        banner_alert_unbooked_dates.show()
    }

    private fun hideAlertBanner() {
        banner_alert_unbooked_dates.remove()
    }
}
