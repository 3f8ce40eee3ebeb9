/*
 * Builds a customer's PWallet from two requests: a credit balance fetched through the weakly held
 * API manager and a card list from the given payment provider. Each callback bumps the shared
 * completionNumber and stores its result or error in fields, and completionIfNeeded reports once
 * the count reaches two. Because that counter and the stored error live on the instance, one
 * getCustomerWallet call should finish before the next starts. Balance changes reach listeners
 * separately, through the group set by setCreditWalletSubscribers.
 */
package io.ralbetia.utils

import io.ralbetia.api.PAPIManager
import io.ralbetia.interfaces.CreditWalletListenerDelegate
import io.ralbetia.interfaces.PaymentProvider
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.backend.PWallet
import io.ralbetia.models.frontend.CreditWalletListenerGroup
import java.lang.ref.WeakReference

class WalletTool constructor(var API: WeakReference<PAPIManager>) {
    /**
     * Finished-request count for the current wallet fetch, from 0 to 2; completionIfNeeded resets
     * it to 0.
     */
    var completionNumber = 0
    var creditBalance: Double = 0.0
    private var creditWalletListener: CreditWalletListenerDelegate? = null
    /**
     * Set together with storedErrorCode; if both requests fail, whichever callback runs last
     * leaves its error here.
     */
    var storedError: String? = null
    var storedErrorCode: Int? = null
    fun getMaxCreditAmountToShow(): Int = 99
    var creditCards: List<PCreditCard> = ArrayList()


    fun setCreditWalletSubscribers(vararg subscribers: CreditWalletListenerDelegate) {
        // Replaces any earlier listener rather than adding to it.
        this.creditWalletListener = CreditWalletListenerGroup(*subscribers)
    }

    fun updateCreditWalletAmount(newAmount: Double) {
        // Does nothing until setCreditWalletSubscribers has been called.
        creditWalletListener?.onCreditWalletChange(newAmount)
    }

    fun getCustomerWallet(provider: PaymentProvider,
                          success: (PWallet) -> Unit,
                          failure: (errorMessage: String, errorCode: Int) -> Unit) {
        val api = API.get()
        if (api == null) {
            // No API available: count the balance request as done so the cards request can complete alone
            completionNumber += 1
        } else {
            api.getCreditBalance(success = {
                completionNumber += 1
                creditBalance = it
                completionIfNeeded(success, failure)
            }, failure = { errorMessage, errorCode ->
                completionNumber += 1
                storedError = errorMessage
                storedErrorCode = errorCode
                completionIfNeeded(success, failure)
            })
        }

        // Runs even without an API, so with a missing API a single cards callback lifts the count
        // from 1 to 2 and completes.
        provider.getCards({
            completionNumber += 1

            this.creditCards = it
            completionIfNeeded(success, failure)
        }, { errorMessage, errorCode ->
            completionNumber += 1
            storedError = errorMessage
            storedErrorCode = errorCode
            completionIfNeeded(success, failure)
        })
    }

    // Calls back once both the balance and the cards requests have finished
    private fun completionIfNeeded(success: (PWallet) -> Unit,
                                   failure: (errorMessage: String, errorCode: Int) -> Unit) {
        if (completionNumber == 2) {
            val error = storedError
            val errorCode = storedErrorCode
            // Reset before reporting so the next getCustomerWallet call starts counting from zero
            // with no leftover error.
            completionNumber = 0
            storedError = null
            storedErrorCode = null
            if (error != null) {
                // The code is non-null here because it is always stored alongside the message.
                failure(error, errorCode!!)
            } else {
                val wallet = PWallet().apply {
                    this.creditBalance = this@WalletTool.creditBalance

                    this.creditcards = creditCards
                    // The first card with isDefault set, or null if the list is empty or none is
                    // marked.
                    this.defaultCreditCard = getDefaultCreditCard(creditCards)
                }
                success(wallet)
            }
        }
    }

    private fun getDefaultCreditCard(creditCardList: List<PCreditCard>): PCreditCard? {
        for (i in creditCardList) {
            if (i.isDefault) {
                return i
            }
        }
        return null
    }
}
