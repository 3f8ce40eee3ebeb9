package io.ralbetia.models.backend.interfaces

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.frontend.PModel

import java.util.Date

/**
 * Ride times are non-null Dates while the pickup and dropoff nodes may be absent.
 */
interface PRideProposition : PModel {
    var pickupNode: PNode?
    var dropoffNode: PNode?
    var pickupDateTime: Date
    var dropoffDateTime: Date
    var duration: Int
}
