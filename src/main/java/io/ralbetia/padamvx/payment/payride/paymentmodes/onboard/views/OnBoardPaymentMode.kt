/*
 * Presents paying on board as a payment mode that needs no in-app transaction. setupView inflates
 * its layout, makes it the parent's only child, and fills its texts and icon. The sub-text section
 * shows either a link to the territory's payment information page or, when no URL is configured, a
 * reminder text instead. pay simply reports success with the onboard payment params.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.onboard.views

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.frontend.payment.PaymentParams
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLink
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.paymentmodes.PaymentMode
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class OnBoardPaymentMode(private val context: Context) : PaymentMode {
    override lateinit var view: View
    override var name: String = context.getString(R.string.LABEL_PAY_ONBOARD)
    override var icon: Drawable? = context.getDrawable(R.drawable.ic_bus)
    override var tag: String = context.getString(R.string.ON_BOARD)
    private var paymentParams: PaymentParams = SimplePaymentParams.onboard

    override fun setupView(parent: ViewGroup) {
        // Inflated with attachToRoot false so it can be added explicitly after the container is
        // cleared of whatever it held before.
        view = LayoutInflater.from(context).inflate(R.layout.view_on_board_payment_mode, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        // Must run after view is assigned, since every init helper looks up its children on view.
        initView()
    }

    /**
     * Handle init values
     */

    private fun initView() {
        initOnBoardText()
        initOnBoardSubText()
        initOnBoardIcon()
    }

    private fun initOnBoardText() {
        view.findViewById<TextView>(R.id.text_onboard_payment).text = context.getString(R.string.TEXT_PAYMENT_ONBOARD)
    }

    private fun initOnBoardSubText() {
        // The URL comes from the current territory's on-board parameters and decides which of the
        // two sub-text views is visible.
        val payment_info_url = ParametersManager.getCurrentTerritoryOnBoardParam().payment_info_url
        view.findViewById<TextView>(R.id.tv_dont_forget_change).text = context.getString(R.string.TEXT_DONT_FORGET_CHANGE)
        view.findViewById<PUITextviewLink>(R.id.tv_see_onboard_payment).text = context.getString(R.string.TEXT_SEE_PAYMENT_METHODS)
        // The link and the reminder are mutually exclusive: the show and hide helpers each show
        // one and remove the other.
        if (payment_info_url.isNullOrEmpty()) hideOnBoardPaymentLink()
        else {
            showOnBoardPaymentLink()
            manageOnBoardSubTextClick(payment_info_url)
        }

    }

    private fun showOnBoardPaymentLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_see_onboard_payment).show()
        view.findViewById<TextView>(R.id.tv_dont_forget_change).remove()
    }

    private fun hideOnBoardPaymentLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_see_onboard_payment).remove()
        view.findViewById<TextView>(R.id.tv_dont_forget_change).show()
    }

    private fun initOnBoardIcon() {
        view.findViewById<ImageView>(R.id.imageView_on_board).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_onboard))
    }

    /**
     * Manage on click
     */


    private fun manageOnBoardSubTextClick(link: String) {
        view.findViewById<PUITextviewLink>(R.id.tv_see_onboard_payment).setOnClickListener {
            // Opens the configured link with an ACTION_VIEW intent, so whichever app handles the
            // URI displays it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            context.startActivity(intent)
        }
    }

    override fun pay(amount: Int, success: (PaymentParams) -> Unit, failure: (error: String, title: String) -> Unit) {
        // The amount is ignored and failure is never called; no wallet or card is charged here.
        success.invoke(paymentParams)
    }

}
