/*
 * Shows a bottom-sheet dialog where the user sets passenger counts for each reduction profile.
 * Profiles are split into a flat-fare list (SUBSTRACTION) and a discount list (PERCENTAGE), and
 * each list is built only when profiles of its type exist. Both adapters share the caller's
 * reductionsInfo list, which the plus and minus callbacks change in place by reduction id. After
 * each change the selected total is counted again, and once it reaches maxReductions both adapters
 * get a maxValue of 0. Confirm hands the edited list to the delegate and then dismisses, while
 * cancel only dismisses.
 */
package io.ralbetia.padamvx.payment.payride.discounts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReduction.ReductionType
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PUIBannerInformation
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.payment.ticketing.getOnlySelected
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

/**
 * reductionsInfo is the caller's own list, and its entries are changed on every plus or minus
 * click, so the caller's objects already hold the edits even when the user cancels.
 */
class ReductionSelectionView(
    private val context: Context,
    parent: ViewGroup,
    private val reductionProfiles: List<PReduction>,
    private val reductionsInfo: ArrayList<PReductionInfo>,
    private var maxReductions: Int,
    private val listener: ReductionSelectionViewDelegate
) : PlusOrMinusDelegate {

    val VIEW_NAME = PVXAnalyticsManager.View.CARD_DISCOUNT_TICKET.rawValue()
    private var discountSelectionAdapter: ReductionSelectionAdapter? = null
    private var flatFareSelectionAdapter: ReductionSelectionAdapter? = null
    /**
     * Sum of passengersNumber over the entries returned by getOnlySelected; it is rebuilt from
     * zero on each count.
     */
    private var reductionsInfoSelected = 0

    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_reduction_selection, parent, false)

    private val changeReductionDialog: BottomSheetDialog

    /**
     * enableOrDisablePlusOrMinusViews runs after both recyclers are built. If the incoming
     * reductionsInfo is already at maxReductions, the adapters therefore start with maxValue 0.
     */
    init {
        changeReductionDialog = BottomSheetDialog(context)
        changeReductionDialog.setContentView(view)

        initReductionInfoBanner()

        // When no profile has this type, its adapter stays null and the null-safe calls further
        // down skip it.
        if (reductionProfiles.any { it.reductionType == ReductionType.SUBSTRACTION })
            initFlatFareView()

        if (reductionProfiles.any { it.reductionType == ReductionType.PERCENTAGE })
            initDiscountView()

        initConfirmButton()
        initCancelButton()
        enableOrDisablePlusOrMinusViews()
        manageOnDissmissListener()
    }

    override fun onPlusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag)
        // viewType carries the reduction id as a decimal string. toInt throws on non-numeric text,
        // and first throws if no entry has that id.
        reductionsInfo.first { it.reductionId == viewType.toInt() }
            .also { it.passengersNumber = newCurrentValue }

        enableOrDisablePlusOrMinusViews()

        // Both adapters are given the list and redrawn in full, because a change in one list can
        // move the shared cap for the other list's rows too.
        discountSelectionAdapter?.let {
            it.reductionInfos = reductionsInfo
            it.notifyDataSetChanged()
        }
        flatFareSelectionAdapter?.let {
            it.reductionInfos = reductionsInfo
            it.notifyDataSetChanged()
        }
    }

    /**
     * Works the same way as onPlusClicked. Going back below the cap restores maxValue to
     * maxReductions in both lists.
     */
    override fun onMinusClicked(newCurrentValue: Int, viewType: String, fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(VIEW_NAME, fieldTag)
        reductionsInfo.first { it.reductionId == viewType.toInt() }
            .also { it.passengersNumber = newCurrentValue }

        enableOrDisablePlusOrMinusViews()

        discountSelectionAdapter?.let {
            it.reductionInfos = reductionsInfo
            it.notifyDataSetChanged()
        }
        flatFareSelectionAdapter?.let {
            it.reductionInfos = reductionsInfo
            it.notifyDataSetChanged()
        }
    }

    private fun initFlatFareView() {
        view.findViewById<LinearLayout>(R.id.block_flat_fares).show()

        initFlatFareTitle()
        initRecyclerFlatFares()
    }

    private fun initDiscountView() {
        view.findViewById<LinearLayout>(R.id.block_discounts).show()

        initDiscountTitle()
        initRecyclerDiscounts()
    }

    private fun initReductionInfoBanner() {
        view.findViewById<PUIBannerInformation>(R.id.banner_reduction_schemes_information)
            .initBannerText(context.getString(R.string.TEXT_REQUEST_PROOF))
        view.findViewById<PUIBannerInformation>(R.id.banner_reduction_schemes_information)
            .hideCloseButton()
    }

    private fun initFlatFareTitle() {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_flat_fares_title)
            .setText(context.getString(R.string.PAGE_TITLE_ADD_TICKET))
    }

    private fun initDiscountTitle() {
        view.findViewById<PUITextviewTitlePage>(R.id.tv_discount_schemes_title)
            .setText(context.getString(R.string.PAGE_TITLE_ADD_DISCOUNT))
    }

    private fun initRecyclerFlatFares() {
        flatFareSelectionAdapter =
            ReductionSelectionAdapter(
                context,
                reductionProfiles.filter { it.reductionType == ReductionType.SUBSTRACTION },
                reductionsInfo, maxReductions, this
            )

        view.findViewById<RecyclerView>(R.id.recycler_flat_fares).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_flat_fares).adapter =
            flatFareSelectionAdapter
    }

    private fun initRecyclerDiscounts() {
        discountSelectionAdapter =
            ReductionSelectionAdapter(
                context,
                reductionProfiles.filter { it.reductionType == ReductionType.PERCENTAGE },
                reductionsInfo, maxReductions, this
            )

        view.findViewById<RecyclerView>(R.id.recycler_discount_schemes).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_discount_schemes).adapter =
            discountSelectionAdapter

    }

    private fun initConfirmButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_confirm)
            .setText(context.getString(R.string.ACTION_CONFIRM))
        manageConfirmButton()
    }

    private fun manageConfirmButton() {
        view.findViewById<PUIButtonPrimary>(R.id.btn_confirm).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            // Passes the list as edited so far. The dismiss call that follows also fires the
            // dismiss listener.
            listener.onConfirmClick(reductionsInfo)
            changeReductionDialog.dismiss()
        }
    }

    private fun initCancelButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_cancel)
            .setText(context.getString(R.string.ACTION_CANCEL))
        manageCancelButton()
    }

    private fun manageCancelButton() {
        view.findViewById<PUIButtonSecondary>(R.id.btn_cancel).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            // Dismissing does not undo counts already written into reductionsInfo.
            changeReductionDialog.dismiss()
        }
    }

    fun showBottomSheet() {
        changeReductionDialog.show()
    }

    private fun enableOrDisablePlusOrMinusViews() {
        countReductionInfoSelected()

        // With maxReductions 3, counts of 2 and 1 total 3, so maxValue becomes 0. Lowering one
        // count to 0 gives a total of 1, and maxValue returns to 3.
        discountSelectionAdapter?.maxValue = if (reductionsInfoSelected >= maxReductions) 0 else maxReductions
        flatFareSelectionAdapter?.maxValue = if (reductionsInfoSelected >= maxReductions) 0 else maxReductions
    }

    private fun countReductionInfoSelected() {
        // The total is reset first because the loop below adds onto the field.
        reductionsInfoSelected = 0

        reductionsInfo.getOnlySelected().forEach {
            reductionsInfoSelected += it.passengersNumber
        }
    }

    private fun manageOnDissmissListener() {
        // Runs on every dismissal, including the one after confirm, so a confirm is tracked with
        // both its button tag and this CANCEL string.
        changeReductionDialog.setOnDismissListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, context.getString(R.string.CANCEL))
        }
    }
}
