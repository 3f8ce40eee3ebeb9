/*
 * Each tutorial has a check and a mark; nothing here unmarks one, so once marked it stays marked
 * for the implementer.
 */
package io.ralbetia.managers.tutorials

/**
 * Remembers which tutorials were already shown.
 */
interface TutorialDelegate {
    fun isTutorialRidePropositionMarked(): Boolean
    fun markTutorialRideProposition()

    fun isTutorialRideDetailsPickUpWalkTimeMarked(): Boolean
    fun markTutorialRideDetailsPickUpWalkTime()

    fun isTutorialWaitingPickUpMarked(): Boolean
    fun markTutorialWaitingPickUp()

    fun isTutorialRideAssistanceMarked(): Boolean
    fun markTutorialRideAssistance()
}
