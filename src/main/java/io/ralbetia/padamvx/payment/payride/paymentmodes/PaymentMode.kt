/*
 * Contract for one way to pay: a display name, tag and icon, a view set up inside a given parent,
 * and pay. pay takes an amount and reports either success with payment params or failure with a
 * title and message.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import io.ralbetia.models.frontend.payment.PaymentParams

interface PaymentMode {
    var name: String
    var tag: String
    var icon: Drawable?
    var view: View

    fun setupView(parent: ViewGroup)
    fun pay(amount: Int,
            success: (paymentParams: PaymentParams) -> Unit,
            failure: (title: String, message: String) -> Unit)
}
