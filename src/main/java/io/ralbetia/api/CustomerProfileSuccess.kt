/*
 * Turns a customer-profile JSON response into model objects and hands them to a four-argument
 * success callback. The "user" and "territory_parameters" objects are read with getJSONObject,
 * which throws when either is missing. The last booking to rate, favorites, popup and referral
 * code are optional and become null when hasNullValue reports them as null. Those optional parts
 * are attached to the built PCustomer before the callback runs, so the receiver gets a filled-in
 * customer.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPopup
import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReferralCode
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.utils.hasNullValue
import org.json.JSONObject

internal class CustomerProfileSuccess(private val success: (PPopup?, PCustomer, PFavorites?, ArrayList<PTerritoryParameters>) -> Unit) : ((JSONObject) -> Unit) {

  override fun invoke(jsonResponse: JSONObject) {

    val nextBookingToRate = if (!hasNullValue(jsonResponse, "last_reservation_to_rate")) jsonResponse.getJSONObject("last_reservation_to_rate") else null
    val customerJSON = jsonResponse.getJSONObject("user")
    val favoriteJSON = if (!hasNullValue(jsonResponse, "favorite")) jsonResponse.getJSONObject("favorite") else null
    val popupJSON = if (!hasNullValue(jsonResponse, "popup")) jsonResponse.getJSONObject("popup") else null
    val referralCodeJSON = if (!hasNullValue(jsonResponse, "sponsor_code")) jsonResponse.getJSONObject("sponsor_code") else null

    //Parse territories
    val territoriesUDBJSON = jsonResponse.getJSONObject("territory_parameters")
    // Each element of "locals" is cast to JSONObject, so a non-object entry throws
    // ClassCastException; an empty array yields an empty territory list.
    val localsJsonArray = territoriesUDBJSON.getJSONArray("locals")
    val territories: ArrayList<PTerritoryParameters> = ArrayList()
    for (j in 0 until localsJsonArray.length()) {
      val territoryJSON = localsJsonArray[j] as JSONObject
      territories.add(PTerritoryParameters(territoryJSON))
    }

    val popup = if (popupJSON == null) null else PPopup(popupJSON)
    val customer = PCustomer(customerJSON)
    val nextBooking = if (nextBookingToRate == null) null else PBooking(nextBookingToRate)
    // This is assigned even when it is null, so any booking that PCustomer's constructor set here
    // is replaced.
    customer.lastBookingToRate = nextBooking

    val favorites = if (favoriteJSON == null) null else PFavorites(favoriteJSON)
    customer.favorites = favorites

    val referralCode = if (referralCodeJSON != null) PReferralCode(referralCodeJSON) else null
    customer.referralCode = referralCode

    // When the key is absent, the reductions are never set and the customer keeps whatever
    // reductions PCustomer built.
    if (jsonResponse.has("available_discount_profiles")) {
      //Parse available discount profiles
      val availableDiscountProfiles = jsonResponse.getJSONArray("available_discount_profiles")
      val reductions: ArrayList<PReduction> = ArrayList()
      for (j in 0 until availableDiscountProfiles.length()) {
        val reductionJSON = availableDiscountProfiles[j] as JSONObject
        reductions.add(PReduction(reductionJSON))
      }
      customer.reductions = reductions
    }

    // Favorites are passed separately even though they are also stored on the customer; the
    // referral code reaches the callback only through the customer.
    this@CustomerProfileSuccess.success(popup, customer, favorites, territories)
  }
}
