/*
 * Converts the response's credit_matrix, an array of integer arrays, into a list of IntArray rows
 * and passes it with message to the success handler.
 */
package io.ralbetia.api

import org.json.JSONArray
import org.json.JSONObject

internal class CreditPurchaseConditionsSuccessCallback(private val success: (creditMatrix: List<IntArray>, message: String) -> Unit) : ((JSONObject) -> Unit) {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val creditMatrixJson = jsonResponse.getJSONArray("credit_matrix")
        val creditMatrix:MutableList<IntArray> = mutableListOf()
        for (i in 0 until creditMatrixJson.length()) {
            val creditLineJson = creditMatrixJson.get(i) as JSONArray
            // each line of the credit matrix holds two integers
            val creditLine = IntArray(2)
            // A one-element row such as [5] gives creditLine [5, 0], since IntArray starts zeroed;
            // a row of three makes the write at index 2 throw.
            for (j in 0 until creditLineJson.length()) {
                creditLine[j] = creditLineJson.getInt(j)
            }
            creditMatrix.add(creditLine)
        }
        success(creditMatrix, message)
    }
}
