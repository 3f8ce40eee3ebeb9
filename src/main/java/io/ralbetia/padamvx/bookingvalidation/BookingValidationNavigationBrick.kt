/*
 * Chooses the booking-validation funnel: if payment is enabled it navigates to the paid-ride
 * funnel, otherwise to the free-ride funnel, passing the same data map.
 */
package io.ralbetia.padamvx.bookingvalidation

import android.app.Activity
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.bricks.interfaces.NavigationBrick
import io.ralbetia.padamvx.navigation.nodes.Nodes

class BookingValidationNavigationBrick: NavigationBrick {
    override fun selectNode(context: Activity, data: HashMap<String, Any>?) {
        if (ParametersManager.isPaymentEnabled()) {
            context.navigateTo(Nodes.payrideFunnel, data)
        } else {
            context.navigateTo(Nodes.freeRideFunnel, data)
        }
    }
}
