/*
 * Works with ticket reductions. It turns reduction counts into JSON for a request, filters
 * reductions by PERCENTAGE or SUBSTRACTION type, and counts the passengers using them.
 * manageStandardTicket uses the flat-fare filter and getNbUsed to add a standard-fare proposition
 * for the seats that flat fares leave free.
 */
package io.ralbetia.padamvx.utils.payment.ticketing

import io.ralbetia.models.backend.PReduction
import io.ralbetia.models.backend.PReductionInfo
import io.ralbetia.models.backend.PRidePropositionReduction
import io.ralbetia.utils.convertToArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * A null list yields null rather than an empty array. Every entry is written, including entries
 * with zero passengers.
 */
fun List<PReductionInfo>?.toJSON(): JSONArray? {
  if(this == null) {
    return null
  }

  val array = JSONArray()
  this.forEach {
    array.put(JSONObject().apply {
      put("discount_profile_id",it.reductionId)
      put("passengers_number",it.passengersNumber)
    })
  }

  return array
}

/**
 * Keeps only entries with at least one passenger; zero or negative counts are dropped.
 */
fun List<PReductionInfo>.getOnlySelected() : List<PReductionInfo>{
  return this.filter { it.passengersNumber > 0 }
}

/**
 * Builds new PReductionInfo objects, so editing the copy leaves the source entries unchanged. Only
 * passengersNumber and reductionId are carried over.
 */
fun ArrayList<PReductionInfo>.copy(): ArrayList<PReductionInfo>{
  return this.mapTo(ArrayList()) {
    PReductionInfo().apply {
      passengersNumber = it.passengersNumber
      reductionId = it.reductionId
    }
  }
}

/**
 * Throws NoSuchElementException when no entry has that id. If ids repeat, the first match wins.
 */
fun List<PReductionInfo>.getById(id:Int) : PReductionInfo {
  return this.first { it.reductionId == id }
}

fun List<PReduction>.getOnlyDiscounts() : List<PReduction> {
  return this.filter { it.reductionType ==  PReduction.ReductionType.PERCENTAGE}
}

fun List<PReduction>.getOnlyFlatFares() : List<PReduction> {
  return this.filter { it.reductionType ==  PReduction.ReductionType.SUBSTRACTION}
}

fun ArrayList<PRidePropositionReduction>.getOnlyFlatFares() : List<PRidePropositionReduction> {
  return this.filter { it.reduction.reductionType ==  PReduction.ReductionType.SUBSTRACTION}
}

fun ArrayList<PRidePropositionReduction>.getOnlyDiscount() : List<PRidePropositionReduction> {
  return this.filter { it.reduction.reductionType ==  PReduction.ReductionType.PERCENTAGE}
}

/**
 * With no type, sums passengers over every proposition. Any type other than the two handled falls
 * to the else branch and yields 0.
 */
fun ArrayList<PRidePropositionReduction>.getNbUsed(type: PReduction.ReductionType? = null) : Int {
  if(type == null) {
    return this.sumOf { it.passengerNumber }
  }else {
    return when(type) {
      PReduction.ReductionType.SUBSTRACTION -> {
        this.getOnlyFlatFares().sumOf { it.passengerNumber }
      }
      PReduction.ReductionType.PERCENTAGE -> {
        this.getOnlyDiscount().sumOf { it.passengerNumber }
      }
      else -> {0}
    }
  }
}

fun ArrayList<PRidePropositionReduction>.manageStandardTicket(standardTicketName:String, standardTicketValue:Double, passengerNumberMax:Int) {
  val standardRateReduction : PReduction = PReduction().apply {
    name = standardTicketName
    value = standardTicketValue
    reductionType = PReduction.ReductionType.SUBSTRACTION
  }
  // Only flat-fare propositions count against the maximum. For example, a maximum of 5 with flat
  // fares of 2 and 1 passengers leaves 2 seats, priced at 2 × standardTicketValue.
  val nbSeat = (passengerNumberMax - getOnlyFlatFares().convertToArrayList().getNbUsed())
  val standardRateProposition = PRidePropositionReduction().apply {
    reduction = standardRateReduction
    passengerNumber = nbSeat
    discountedPrice = (standardTicketValue * nbSeat)
  }
  // Only add the standard ticket when seats remain
  if (standardRateProposition.passengerNumber > 0) {
    this.add(standardRateProposition)
  }
}
