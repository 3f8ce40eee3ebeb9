/*
 * Card brands, each pairing the drawable shown in the card field with a lowercase brand name;
 * UNKNOWN uses the default card icon.
 */
package io.ralbetia.padamvx.utils.creditcard

import io.ralbetia.padamvx.R

enum class CreditCardType(val icon: Int,
                          val brand: String) {
    VISA(R.drawable.ic_card_visa, "visa"),
    MASTERCARD(R.drawable.ic_card_mastercard, "mastercard"),
    MAESTRO(R.drawable.ic_card_maestro, "maestro"),
    AMEX(R.drawable.ic_card_amex, "amex"),
    UNKNOWN(R.drawable.ic_card_default, "unknown")
}
