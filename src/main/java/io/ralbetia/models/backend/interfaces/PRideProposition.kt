package io.ralbetia.models.backend.interfaces

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.frontend.PModel

import java.util.Date

/**
 * Ride times and the pickup and dropoff nodes are never null; an absent node is an empty PNode.
 */
interface PRideProposition : PModel {
    var pickupNode: PNode
    var dropoffNode: PNode
    var pickupDateTime: Date
    var dropoffDateTime: Date
    var duration: Int

    /** The ride's first stop, and when it is reached. */
    val pickupStop: Stop get() = Stop(pickupNode, pickupDateTime)

    class Stop(val node: PNode, val datetime: Date)
}
