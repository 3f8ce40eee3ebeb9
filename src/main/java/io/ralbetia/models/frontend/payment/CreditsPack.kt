/*
 * The array [10, 20, 8] gives value 10, price 8 and promoValue 2; an array shorter than three
 * throws on construction.
 */
package io.ralbetia.models.frontend.payment

import java.io.Serializable

/**
 * One line of the credit purchase conditions: [min credit amount, max credit amount, price].
 * The pack gives the minimum amount of credits for the price; the saving is what is given above it.
 */
class CreditsPack(condition: IntArray) : Serializable {
    val value: Int = condition[0]
    val price: Int = condition[2]
    val promoValue: Int = value - price
    var isSelected: Boolean = false
}
