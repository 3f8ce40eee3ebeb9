/*
 * Builds the credit wallet card inside a given parent. On construction it inflates the layout,
 * clears whatever the parent held, then fills the title, the balance, the buy button and, if
 * enabled, the referral card. The referral card is shown or removed according to the territory's
 * referral flag, and tapping it opens a ReferralCodeDialogView. Taps on the buy button go to the
 * CreditsWalletDelegate passed in. hideTitle and hideReferralButton can be called afterwards to
 * strip parts of the card.
 */
package io.ralbetia.padamvx.wallet.credits

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

class CreditWalletView(
    private val context: Context,
    parent: ViewGroup,
    creditBalance: Double,
    private val listener: CreditsWalletDelegate
) {

    /**
     * Inflated with attachToRoot false so init can clear the parent first and then add the view by
     * hand. It is declared above init so it already exists when init runs.
     */
    val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_credit_wallet, parent, false)

    init {
        // Drops any earlier content, so building a new instance for the same parent replaces the
        // old card rather than stacking a second one.
        parent.removeAllViews()
        parent.addView(this.view)
        // creditBalance is only used here and no copy is kept, so showing a different balance
        // means building a new instance.
        initView(creditBalance)
    }

    /**
     * Takes out the title block and the header separator as a pair, and can be called at any time
     * after construction.
     */
    fun hideTitle() {
        view.findViewById<ConstraintLayout>(R.id.block_credits_title).remove()
        view.findViewById<AppCompatImageView>(R.id.separator_header).remove()
    }

    private fun initView(creditBalance: Double) {
        initCreditIcon()
        initBlockTitle()
        initBalanceContent(creditBalance)
        // The flag is read once, at construction, so later changes to the territory parameters do
        // not update an existing card.
        if (ParametersManager.currentTerritoryParams.paymentFeatures.referral.isEnable) {
            view.findViewById<CardView>(R.id.btn_show_referral_code).show()
            initReferralButton()
        } else view.findViewById<CardView>(R.id.btn_show_referral_code).remove()
    }

    private fun initBlockTitle() {

        view.findViewById<TextView>(R.id.tv_credit_card_title).text = context.getString(R.string.LABEL_CREDITS)
        view.findViewById<TextView>(R.id.tv_credit_card_title).setUpperBoldText()
    }

    private fun initCreditIcon() {
        val vectorCredit: Drawable? =
            Toolbox.tint(context, R.drawable.ic_credit, R.color.ralbetiaColor2TextGray)
        view.findViewById<ImageView>(R.id.imaveView_credits).setImageDrawable(vectorCredit)
    }

    private fun initBalanceContent(creditBalance: Double) {
        initCreditBalance(creditBalance)
        initBuyCreditsButton()
    }

    private fun initCreditBalance(creditBalance: Double) {
        // Tinted with colorPrimary, unlike the gray title icon, and this one drawable is set on
        // all three balance icons below.
        val vectorCredit: Drawable? =
            Toolbox.tint(context, R.drawable.ic_credit, R.color.colorPrimary)
        // Example: a balance of 12.5 becomes the string "12.5", goes through formatPrice, and the
        // result is inserted into TEXT_USER_CREDITS.
        val balanceAmount = Toolbox.formatPrice(
            creditBalance.toString()
        )
        view.findViewById<PUITextviewCard>(R.id.tv_credits_balance_value).text =
            String.format(context.getString(R.string.TEXT_USER_CREDITS), balanceAmount)
        view.findViewById<PUITextviewCard>(R.id.tv_credits_balance_value).setBoldText()
        view.findViewById<ImageView>(R.id.imaveView_center_credits).setImageDrawable(vectorCredit)
        view.findViewById<ImageView>(R.id.imaveView_left_credits).setImageDrawable(vectorCredit)
        view.findViewById<ImageView>(R.id.imaveView_right_credits).setImageDrawable(vectorCredit)

    }

    private fun initBuyCreditsButton() {
        (view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_add_Credits)).text =
            context.getString(R.string.ACTION_ADD_CREDITS)
        manageBuyCreditsButton()
    }

    private fun manageBuyCreditsButton() {
        // The delegate receives whatever stringTag returns for the clicked button view, not a
        // fixed value chosen here.
        view.findViewById<PUIButtonSecondaryOutlined>(R.id.btn_add_Credits).setOnClickListener { v: View ->
            listener.onBuyCreditsClicked(v.stringTag())
        }
    }

    private fun initReferralButton() {
        view.findViewById<PUITextviewCard>(R.id.tv_win_credits).text =
            context.getString(R.string.ACTION_SPONSORSHIP)
        view.findViewById<PUITextviewCard>(R.id.tv_win_credits).setTextColor(
            PUIKitToolbox.determineContrastedColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryLight
                )
            )
        )
        view.findViewById<PUITextviewCard>(R.id.tv_refer_your_friend).text =
            context.getString(R.string.TEXT_SPONSORSHIP)
        view.findViewById<PUITextviewCard>(R.id.tv_refer_your_friend).setTextColor(
            PUIKitToolbox.determineContrastedColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryLight
                )
            )
        )
        // Each tap builds a fresh ReferralCodeDialogView, which shows itself from its own
        // constructor, so no reference to it is kept here.
        view.findViewById<CardView>(R.id.btn_show_referral_code).setOnClickListener {
            ReferralCodeDialogView(context)
        }
    }

    /**
     * Lets a caller drop the referral card after construction, even when the territory flag had
     * shown it.
     */
    fun hideReferralButton() {
        view.findViewById<CardView>(R.id.btn_show_referral_code).remove()
    }

}
