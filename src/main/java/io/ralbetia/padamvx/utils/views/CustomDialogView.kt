/*
 * Shows a popup from the backend in an AlertDialog as soon as the object is built, fills it in and
 * reports analytics. The dialog field is built and shown before the init block runs, so initView
 * can find the layout's child views through the dialog. It first tracks an appear event tagged
 * with the parent screen name, then clears the dialog background and fills the title, message and
 * both buttons. The negative button only tracks the click and dismisses. The positive button also
 * opens its link in a browser, and it is removed when the popup has no link.
 */
package io.ralbetia.padamvx.utils.views

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag

class CustomDialogView(private val context: Context, popup: PPopup, private val parentScreenName: String) {

    private var VIEW_NAME = PVXAnalyticsManager.View.CUSTOM_POPUP.rawValue()

    /**
     * show() runs here, before init, because the dialog's layout views only exist once it is
     * shown; every findViewById call below relies on this field order.
     */
    private val mCustomDialog: AlertDialog = AlertDialog.Builder(context).setView(R.layout.view_custom_dialog)
            .show()

    init {
        initView(popup)
    }

    private fun initView(popup: PPopup) {
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR, hashMapOf(PAnalyticsManager.DataType.FROM.content to parentScreenName))
        initDialog(popup)
    }

    private fun initDialog(popup: PPopup) {
        removeDefaultDialogBackground()
        initDialogTitle(popup.title)
        initDialogMessage(popup.message)
        initDialogNegativeButton(popup.cancelButtonTitle)
        initDialogPositiveButton(popup.urlButtonTitle, popup.urlButtonLink)
    }

    private fun removeDefaultDialogBackground() {
        // The default window background is replaced by a transparent one, so only the custom
        // layout's own drawing is visible.
        mCustomDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initDialogTitle(popupTitle: String?) {
        val title = mCustomDialog.findViewById<TextView>(R.id.tv_custom_dialog_title)
        title.setBoldText()
        title.textSize = 18f
        title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        title.text = popupTitle
    }

    private fun initDialogMessage(popupMessage: String?) {
        mCustomDialog.findViewById<TextView>(R.id.tv_custom_dialog_message).text = popupMessage
    }

    private fun initDialogNegativeButton(cancelButtonTitle: String?) {
        val negativeBtn = mCustomDialog.findViewById<PUIButtonPrimary>(R.id.btn_negative)
        negativeBtn.text = cancelButtonTitle
        manageOnClickNegativeButton(negativeBtn)
    }

    private fun manageOnClickNegativeButton(negativeButton: Button) {
        negativeButton.setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            mCustomDialog.dismiss()
        }
    }

    private fun initDialogPositiveButton(positiveButtonTitle: String?, positiveButtonUrlAction: String?) {
        val positiveBtn = mCustomDialog.findViewById<PUIButtonPrimary>(R.id.btn_positive)
        // Only the link decides whether the button stays: a popup with a title but a null link
        // shows just the cancel button.
        if (positiveButtonUrlAction == null) {
            positiveBtn.remove()
        } else {
            positiveBtn.text = positiveButtonTitle
            positiveBtn.setTextColor(ContextCompat.getColor(context, R.color.colorText))
            manageOnClickPositiveButton(positiveBtn, positiveButtonUrlAction)
        }
    }

    private fun manageOnClickPositiveButton(positiveButton: Button, urlAction: String) {
        positiveButton.setOnClickListener {
            // The click is tracked with the clicked view's tag before the browser opens and the
            // dialog closes.
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            Toolbox.startIntentBrowser(context, urlAction)
            mCustomDialog.dismiss()
        }
    }
}
