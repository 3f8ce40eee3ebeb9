/*
 * Builds the request parameters for a Payline payment that pays either with a saved wallet card id
 * or with new card details plus a save flag, depending on which constructor ran. The params getter
 * turns these private fields into a map whose "data" entry is a JSONObject built by toJson.
 */
package io.ralbetia.models.frontend.payment

class PaylinePaymentParams : PaymentParams {

    override var method = PaymentParams.Method.PAYLINE

    // Built fresh on each read; an assigned value is stored but not used here.
    override var params: Map<String, Any>
        get() {
            val params = hashMapOf<String, Any>()

            params["method"] = method.value
            val data = hashMapOf<String, Any>()
            // Each constructor sets only one of creditCardId and paymentCard, so only one of these
            // branches adds data. The save flag is sent only alongside a new card.
            if (creditCardId != null) data["wallet_card_id"] = creditCardId!!

            if (paymentCard != null) {
                data["credit_card"] = paymentCard!!.json
                data["save_credit_card"] = saveCreditCard
            }

            params["data"] = data.toJson()

            return params

        }
        set(value) {
            this.paramsValue = value
        }
    private var paramsValue: Map<String, Any> = hashMapOf()

    private var creditCardId: Int? = null
    private var paymentCard: PaymentCard? = null
    private var saveCreditCard: Boolean = false

    constructor(walletCardId: Int) {
        creditCardId = walletCardId
    }

    constructor(paymentCard: PaymentCard, saveCreditCard: Boolean = false) {
        this.paymentCard = paymentCard
        this.saveCreditCard = saveCreditCard
    }

}
