/*
 * Shows the referral-code popup as soon as it is constructed. The AlertDialog is built and shown
 * in the property initializer, and init then fills in the layout that is already inflated. The
 * title and explanation texts embed the territory's sponsorBalance, and the code button shows the
 * current customer's referral code. Tapping the code copies it to the clipboard, Share sends it
 * through the system chooser, and Cancel dismisses the dialog.
 */
package io.ralbetia.padamvx.wallet.credits

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewTitle
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class ReferralCodeDialogView(private val context: Context) {

    /**
     * show() must run before initView, because the views from setView(layout) exist in the dialog
     * only once it has been created. Property initializers run before init, so this order holds.
     */
    private var mCustomDialog: AlertDialog =
        AlertDialog.Builder(context)
            .setView(R.layout.view_referral_code)
            .show()

    init {
        initView()
    }

    /**
     * Each step looks up its own views in the shown dialog, and the click handlers read button
     * text only when tapped, so the steps do not depend on one another's order.
     */
    private fun initView() {
        setBackGroundDrawableTransparent()
        initTitleView()
        initReferralExplanationText()
        initReferralCodeButton()
        initClickToCopyText()
        initCancelButton()
        initShareButton()
    }

    private fun setBackGroundDrawableTransparent() {
        // window is null-checked. With a transparent background, only the layout's own drawing
        // shows around its content.
        mCustomDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initTitleView() {
        initImageCreditsGift()
        initCreditsGiftTitle()
    }

    private fun initImageCreditsGift() {
        // The !! throws if the drawable cannot be loaded. The variable is then replaced by
        // whatever tintWithColor returns.
        var creditsImage =
            ContextCompat.getDrawable(context, R.drawable.ic_credits_gift)!!
        creditsImage = PUIKitToolbox.tintWithColor(
            context,
            creditsImage,
            PUIKitToolbox.determineContrastedColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryLight
                )
            )
        )
        mCustomDialog.findViewById<ImageView>(R.id.image_credits_gift)
            .setImageDrawable(creditsImage)
    }

    private fun initCreditsGiftTitle() {
        val title = mCustomDialog.findViewById<PUITextviewTitle>(R.id.tv_credits_gift_title)
        // PAGE_TITLE_SPONSORSHIP_POPUP takes sponsorBalance as its format argument, the same value
        // used in the explanation text below.
        title.text = String.format(
            context.getString(R.string.PAGE_TITLE_SPONSORSHIP_POPUP),
            ParametersManager.currentTerritoryParams.paymentFeatures.referral.sponsorBalance
        )
        title.setTextColor(
            PUIKitToolbox.determineContrastedColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryLight
                )
            )
        )
    }

    private fun initReferralExplanationText() {
        mCustomDialog.findViewById<PUITextviewCard>(R.id.tv_referral_explaination).text =
            String.format(
                context.getString(R.string.TEXT_INFO_SPONSORSHIP),
                ParametersManager.currentTerritoryParams.paymentFeatures.referral.sponsorBalance
            )
    }

    private fun initReferralCodeButton() {
        val referralCodeButton = mCustomDialog.findViewById<PUIButtonPrimary>(R.id.btn_referral_code)
        (Ralbetia.user as? PCustomer)?.let {
            it.referralCode?.let { referralCode ->
                referralCodeButton.text = referralCode.name
            }
        }
        manageReferralCodeButton(referralCodeButton)
    }

    private fun manageReferralCodeButton(referralCodeButton: PUIButtonPrimary) {
        referralCodeButton.setOnClickListener {
            val clipboard: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the button's current text rather than the referral code object, so what is
            // displayed is what reaches the clipboard. "PUIButtonPrimary" is only the clip's
            // label.
            val clip: ClipData = ClipData.newPlainText("PUIButtonPrimary", referralCodeButton.text)
            clipboard.setPrimaryClip(clip)
            // The toast confirms the copy, and the dialog stays open.
            Toolbox.showShortToast(context, context.getString(R.string.FLOW_HELPER_COPY))
        }
    }

    private fun initClickToCopyText() {
        mCustomDialog.findViewById<PUITextviewCard>(R.id.tv_click_to_copy).text =
            context.getString(R.string.LABEL_COPY_CODE)
    }

    private fun initCancelButton() {
        val cancelButton =
            mCustomDialog.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_cancel)
        cancelButton.text = context.getString(R.string.ACTION_CANCEL)
        manageCancelButton(cancelButton)
    }

    private fun manageCancelButton(cancelButton: PUIButtonPrimaryOutlined) {
        cancelButton.setOnClickListener {
            // Copying and sharing leave the dialog open; only this button dismisses it from code.
            mCustomDialog.dismiss()
        }
    }

    private fun initShareButton() {
        val shareButton = mCustomDialog.findViewById<PUIButtonPrimary>(R.id.btn_share)
        shareButton.text = context.getString(R.string.ACTION_SHARE)
        manageShareButton(shareButton)
    }

    private fun manageShareButton(shareButton: PUIButtonPrimary) {
        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // The body reads the code back from the code button's text, so it matches what
            // initReferralCodeButton displayed. The second format argument is a fixed literal
            // string.
            val shareBody = String.format(
                context.getString(R.string.TEXT_SHARE_SPONSORSHIP_EMAIL),
                mCustomDialog.findViewById<PUIButtonPrimary>(R.id.btn_referral_code).text,
                "Sample Transit"
            )
            val shareSubject = String.format(
                context.getString(R.string.LABEL_SHARE_SPONSORSHIP_EMAIL),
                "Sample Transit"
            )
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT, shareSubject
            )
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // The chooser title is formatted exactly like the subject, so both show the same text.
            // The dialog is not dismissed when sharing starts.
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    String.format(
                        context.getString(R.string.LABEL_SHARE_SPONSORSHIP_EMAIL),
                        "Sample Transit"
                    )
                )
            )
        }
    }
}
