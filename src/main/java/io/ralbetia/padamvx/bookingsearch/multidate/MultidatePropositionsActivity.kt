/*
 * Shows the multidate trip propositions stored in the shared booking search service as a list, and
 * lets the user drop one, go back to change one, or book them all. The adapter reads
 * `Ralbetia.bookingSearchService.search.responses` and reports taps through the delegate methods
 * here. Those methods change that same shared search, then refresh the list and the book button
 * label. Booking requires a logged-in user; otherwise the register sheet opens, and its sign-up or
 * sign-in callback continues. Leaving through the back button or the toolbar home button clears
 * the service's propositions.
 */
package io.ralbetia.padamvx.bookingsearch.multidate

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PUIBannerInformation
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.jumpTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNodes
import io.ralbetia.padamvx.userinfo.registerbottomsheet.RegisterBottomSheetDelegate
import io.ralbetia.padamvx.userinfo.registerbottomsheet.RegisterBottomSheetDialog
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.utils.Toolbox
import java.util.Date
import java.util.HashMap

class MultidatePropositionsActivity : ActivityNode(), MultidatePropositionItemDelegate,
    RegisterBottomSheetDelegate {

    override val name: String = "Fragment_MULTIDATE_PROPOSITIONS"

    private lateinit var multidatePropositionAdapter: MultidatePropositionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_multidate_propositions)

        initView()
    }

    override fun onBackPressed() {
        // The base back handling runs first; the service's propositions are then cleared so a
        // later search does not reuse them.
        super.onBackPressed()

        Ralbetia.bookingSearchService.removePropositions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button clears propositions itself and calls `super.onBackPressed()`, not this
        // class's override, so the clearing happens only once. Every menu item is reported as
        // handled, including ones other than home.
        if (item.itemId == android.R.id.home) {
            Ralbetia.bookingSearchService.removePropositions()
            super.onBackPressed()
        }
        return true
    }

    private fun initView() {
        initHeaderBannerInformation()
        initPropositionsRecyclerView()
        initBookButton()
    }

    private fun initHeaderBannerInformation() {
        findViewById<PUIBannerInformation>(R.id.banner_information_multidate)
            .initBannerText(getString(R.string.FLOW_HELPER_MD_INFO_PROPOSITIONS))
    }

    private fun initPropositionsRecyclerView() {
        multidatePropositionAdapter =
            MultidatePropositionAdapter(
                this,
                this,
                Ralbetia.bookingSearchService.search.responses
            )

        // The same RecyclerView is looked up three times; its layout manager is the non-scrolling
        // linear one from the project's utilities.
        findViewById<RecyclerView>(R.id.recyclerView_multidate_proposition).layoutManager =
            NoScrollLinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView_multidate_proposition).adapter =
            multidatePropositionAdapter

        findViewById<RecyclerView>(R.id.recyclerView_multidate_proposition).setHasFixedSize(true)
    }

    private fun initBookButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_multidate_book).apply {
            // The label shows the count of successful responses only; for example, two successes
            // out of three dates give a count of 2.
            text = String.format(
                getString(R.string.ACTION_BOOK_TRIPS),
                Ralbetia.bookingSearchService.search.getOnlySuccessfulResponses().size
            )
        }

        // Called again after each removal, so the click listener is replaced each time along with
        // the label.
        manageBookButton()
    }

    private fun manageBookButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_multidate_book).setOnClickListener {
            // Three outcomes: a guest gets the register sheet, a search with propositions is
            // checked by the API, and anything else gets the no-rides error.
            if (!Ralbetia.loginService.isLogged()) {
                RegisterBottomSheetDialog(this, this).show()
            } else if (Ralbetia.bookingSearchService.search.hasPropositions()) {
                // The loading dialog stays up until the API callback dismisses it; the callback's
                // second argument is ignored.
                val alertDialog = Toolbox.showLoadingDialog(this)
                Ralbetia.api.validateBookingFreeForMultidate(
                    Ralbetia.bookingSearchService.search.getPropositionsWithData()
                ) { bookingDates, _ ->
                    alertDialog.dismiss()
                    if (areBookingsValidated(bookingDates)) {
                        val extras = HashMap<String, Any>()
                        extras["extra-multidate-bookings"] = bookingDates

                        // The per-date results map is passed to the rides screen under the extras
                        // key.
                        jumpTo(DeepNodes.myRides, extras)
                    } else {
                        Toolbox.showErrorDialog(
                            this,
                            getString(R.string.FLOW_HELPER_MD_NO_RIDES),
                            null, getString(R.string.ACTION_OK)
                        )
                    }
                }
            } else {
                Toolbox.showErrorDialog(
                    this,
                    getString(R.string.FLOW_HELPER_MD_NO_RIDES),
                    null, getString(R.string.ACTION_OK)
                )
            }
        }
    }

    // Validated as long as at least one booking did not fail
    private fun areBookingsValidated(bookingDates: HashMap<Date, Boolean>): Boolean {
        // Counts the `false` entries and compares that count with the map size. Three dates with
        // two failures give 2 ≠ 3, so the result is true. An empty map gives 0 == 0, so the result
        // is false.
        var nbBookingsFailed = 0
        for (booking in bookingDates)
            if (!booking.value) {
                nbBookingsFailed++
            }
        return if (nbBookingsFailed != bookingDates.size)
            true
        else
            false
    }

    /** MY SEARCH MULTI DATE DELEGATE **/

    override fun onClickMorePropositions(searchResponse: PBookingSearchService.SearchResponse) {
        // The service state must be set before `refreshState()` so the refresh moves the flow to
        // the propositions step for the selected response; this screen then closes.
        Ralbetia.bookingSearchService.selectSearchResponse(searchResponse)
        Ralbetia.bookingSearchService.state = PBookingSearchService.State.PROPOSITIONS
        Ralbetia.bookingSearchService.refreshState()
        finish()
    }

    override fun onClickRemove(searchResponse: PBookingSearchService.SearchResponse) {
        // Removes the response from the shared search, then gives the adapter the updated list and
        // recomputes the button count. The screen closes once no responses remain.
        Ralbetia.bookingSearchService.search.removeResponse(searchResponse)
        multidatePropositionAdapter.updateSearchResponsesList(Ralbetia.bookingSearchService.search.responses)
        initBookButton()
        if (Ralbetia.bookingSearchService.search.responses.isEmpty()) {
            finish()
        }
    }

    /** REGISTER DIALOG DELEGATE **/

    override fun onSignUp() {
        // Sign-up and sign-in both lead to the same phone-number check.
        validateCustomerPhoneNumberIfNeeded()
    }

    override fun onSignIn() {
        validateCustomerPhoneNumberIfNeeded()
    }

    companion object {
        private const val EXTRA_MULTIDATE_BOOKINGS = "extra-multidate-bookings"
    }
}
