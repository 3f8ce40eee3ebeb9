/*
 * Implements PaymentProvider for Payline. Card listing, deletion, default selection and
 * registration go through Ralbetia.paylineAPI, with the callbacks passed along. Neither pay method
 * charges anything itself; each just returns PaylinePaymentParams describing either a new card or
 * a saved wallet card. The class is Parcelable but writes no state to the parcel, so a restored
 * instance is a fresh default one.
 */
package io.ralbetia.padamvx.utils.payment.paymentprovider

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.ComponentActivity
import io.ralbetia.core.Ralbetia
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams

@SuppressLint("ParcelCreator")
class PaylinePaymentProvider : PaymentProvider {

    /**
     * Stays -1 here: nothing in this class assigns it, and parceling does not carry it.
     */
    override var paymentInformationStringId: Int = -1

    /**
     * Only forwards to the interface's default implementation.
     */
    override fun setContext(activity: ComponentActivity) {
        super.setContext(activity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing; createFromParcel below reads nothing and returns a new instance, so the two
     * sides stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        // Nothing to do
    }

    override fun getCards(success: (cards: List<PCreditCard>) -> Unit, failure: (error: String, code: Int) -> Unit) {
        Ralbetia.paylineAPI.getPaymentMethods(
            success = success,
            failure = failure,
        )
    }

    /**
     * The API failure supplies a message plus a second value that is dropped; the caller receives
     * a null title and that message as the error.
     */
    override fun deleteCard(id: Int, success: (message: String) -> Unit, failure: (title: String?, error: String?) -> Unit) {
        Ralbetia.paylineAPI.deletePaymentMethod(
            id = id,
            success = success,
            failure = { message, _ -> failure(null, message) }
        )
    }

    /**
     * Same failure mapping as deleteCard: a null title, with the API message as the error.
     */
    override fun setDefaultCard(id: Int, success: (message: String) -> Unit, failure: (title: String?, error: String?) -> Unit) {
        Ralbetia.paylineAPI.setDefaultMethod(
            id = id,
            success = success,
            failure = { message, _ -> failure(null, message) }
        )
    }

    override fun add(
        card: PaymentCard,
        success: (cvx: String) -> Unit,
        failure: (error: String, code: Int) -> Unit
    ) {
        // Passes the card fields positionally; the API success value is forwarded as the cvx
        // string.
        Ralbetia.paylineAPI.addCreditCard(card.number, card.expiration, card.securityCode, card.name,
            success = { success(it) },
            failure = failure)
    }

    /**
     * Calls success synchronously with params holding the card and the save flag. The amount is
     * not part of these params, and failure is never called.
     */
    override fun pay(amount: Int, card: PaymentCard, isToSave: Boolean, success: (PaymentParams) -> Unit, failure: (title: String, error: String) -> Unit) {
        val paymentParams = PaylinePaymentParams(
            paymentCard = card,
            saveCreditCard = isToSave
        )

        success(paymentParams)
    }

    override fun pay(
        amount: Int,
        cardId: Int,
        success: (paymentParams: PaymentParams) -> Unit,
        failure: (title: String, message: String) -> Unit
    ) {
        // Identifies a saved wallet card by id only; as above, success is called at once and
        // failure never.
        val paymentParams = PaylinePaymentParams(
            walletCardId = cardId
        )

        success(paymentParams)
    }

    /**
     * Parcelable creator; newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<PaylinePaymentProvider> {
        override fun createFromParcel(parcel: Parcel): PaylinePaymentProvider {
            return PaylinePaymentProvider()
        }

        override fun newArray(size: Int): Array<PaylinePaymentProvider?> {
            return arrayOfNulls(size)
        }
    }
}
