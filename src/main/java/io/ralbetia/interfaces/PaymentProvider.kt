package io.ralbetia.interfaces

import android.content.Intent
import android.os.Parcelable
import androidx.activity.ComponentActivity
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.PaymentParams

/**
 * Parcelable so a provider can be passed inside an Intent or Bundle. Failure callbacks differ: add
 * and getCards report an Int code, the others a second String.
 */
interface PaymentProvider : Parcelable {
    /**
     * Holds a string resource id for the provider's payment information text.
     */
    var paymentInformationStringId: Int
    fun add(
        card: PaymentCard,
        success: (String) -> Unit,
        failure: (String, Int) -> Unit
    )

    /**
     * Make a payment
     * @param amount : amount to pay
     * @param card : creditCard
     * @param isToSave : is the card expected to be saved for a next user by the provider
     * @param success : block receiving the payment params
     * @param failure : failure block
     */
    fun pay(
        amount: Int,
        card: PaymentCard,
        isToSave: Boolean,
        success: (PaymentParams) -> Unit,
        failure: (String, String) -> Unit
    )

    /**
     * Make a payment with a stored card
     * @param amount : amount to pay
     * @param cardId : creditCard id
     * @param success : block receiving the payment params
     * @param failure : failure block
     */
    fun pay(
        amount: Int,
        cardId: Int,
        success: (PaymentParams) -> Unit,
        failure: (String, String) -> Unit
    )

    /**
     * Get all cards for a customer
     * @param success : block receiving the cards
     * @param failure : failure block
     */
    fun getCards(
        success: (List<PCreditCard>) -> Unit,
        failure: (String, Int) -> Unit
    )

    /**
     * Delete a specific card
     * @param id : id of the card
     * @param success : block receiving the deletion status
     * @param failure : failure block
     */
    fun deleteCard(
        id: Int,
        success: (String) -> Unit,
        failure: (String?, String?) -> Unit
    )

    /**
     * Set a specific card to default
     * @param id : id of the card
     * @param success : block receiving the setting status
     * @param failure : failure block
     */
    fun setDefaultCard(
        id: Int,
        success: (String) -> Unit,
        failure: (String?, String?) -> Unit
    )

    /**
     * No-op by default; providers that need an activity override it.
     */
    fun setContext(context: ComponentActivity) {}

    /**
     * No-op by default; only providers that launch an activity for a result need to handle it.
     */
    fun onActivityResult(requestCode: Int, data: Intent?) {}
}
