/*
 * Fills a payment info panel that is inflated into the parent at construction. The info text is
 * the TEXT_INFO_PAYMENT_SOLUTION_RALBETIA string formatted with a fixed name. A see-more link is
 * shown only when the server parameters carry a GTCS URL, and tapping it opens that URL in
 * whatever app handles ACTION_VIEW.
 */
package io.ralbetia.padamvx.utils.views.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.utils.isNotNullOrEmpty
import kotlinx.android.synthetic.main.view_payment_info.view.*

class PaymentInfoView(private val context: Context,
                      parent: ViewGroup) {
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_payment_info, parent, true)

    init {
        initView()
    }

    /**
     * Init general view
     *
     */
    private fun initView() {
        initPaymentInfoText()
        initPaymentInfoTCSLink()
    }

    /**
     * Init payment info text
     *
     */
    private fun initPaymentInfoText() {
        mView.tv_payment_info.text = String.format(context.getString(R.string.TEXT_INFO_PAYMENT_SOLUTION_RALBETIA), "CityHop")
    }

    /**
     * Init payment info TCS link
     *
     */
    private fun initPaymentInfoTCSLink() {
        val tcsLink = ParametersManager.serverParameters.contact.gtcsUrl
        // With a null or empty URL, the link text is left as the layout defines it and no click
        // listener is attached.
        if (tcsLink.isNotNullOrEmpty()) {
            mView.tv_payment_info_tgcs_link.text = context.getString(R.string.ACTION_SEE_MORE)

            manageOnClickPaymentInfoTCSLink(tcsLink)
        }
    }

    /**
     * Manage on click payment info TCS link
     *
     * @param tcsLink Link to be opened
     */
    private fun manageOnClickPaymentInfoTCSLink(tcsLink: String) {
        mView.tv_payment_info_tgcs_link.setOnClickListener {
            // The URL is parsed as given; each tap starts a new view intent from the constructor's
            // context.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tcsLink))
            context.startActivity(browserIntent)
        }
    }
}
