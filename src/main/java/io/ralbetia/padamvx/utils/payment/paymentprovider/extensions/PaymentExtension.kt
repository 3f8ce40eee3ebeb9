/*
 * Turns a PaymentCard into Stripe card parameters. The expiration is read either as two
 * slash-separated parts or, without a slash, from the first two chunks of splitEach(2). Number,
 * month, year and CVC are then set on the builder.
 */
package io.ralbetia.padamvx.utils.payment.paymentprovider.extensions

import com.stripe.android.model.PaymentMethodCreateParams

import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.utils.splitEach

fun PaymentCard.getStripePaymentMethodCard(): PaymentMethodCreateParams.Card {
    val cardBuilder = PaymentMethodCreateParams.Card.Builder()
    cardBuilder.setNumber(this.number)
    val month: Int
    val year: Int
    if (this.expiration.contains("/")) {
        // For example, "12/25" gives month 12 and year 25. A non-numeric part makes toInt throw
        // NumberFormatException.
        month = this.expiration.split("/")[0].toInt()
        year = this.expiration.split("/")[1].toInt()
    } else {
        month = this.expiration.splitEach(2)[0].toInt()
        year = this.expiration.splitEach(2)[1].toInt()
    }
    cardBuilder.setExpiryMonth(month)
    cardBuilder.setExpiryYear(year)
    cardBuilder.setCvc(this.securityCode)
    return cardBuilder.build()
}
