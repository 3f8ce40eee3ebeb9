/*
 * Requests marketing events each time a delegate is set and reports the result to that delegate,
 * which is held weakly.
 */
package io.ralbetia.services

import io.ralbetia.api.PAPIManager
import io.ralbetia.models.backend.PMarketingEvent
import java.lang.ref.WeakReference

class PMarketingEventService(api: PAPIManager) {
    private var delegate: WeakReference<PMarketingEventServiceDelegate>? = null
    private val apiDelegate = WeakReference(api)

    /**
     * Replaces any earlier delegate, and each call starts a new request.
     */
    fun set(delegate: PMarketingEventServiceDelegate) {
        this.delegate = WeakReference(delegate)
        getMarketingEvents()
    }
    private fun getMarketingEvents() {
        apiDelegate.get()?.getMarketingEvents(success = { marketingEvents: List<PMarketingEvent> ->
            if (marketingEvents.isNotEmpty()) {
                delegate?.get()?.onMarketingEventReceived(ArrayList(marketingEvents))
            }
        }, failure = { errorMessage, _ ->
            delegate?.get()?.onMarketingEventFailure(errorMessage)
        })
    }
}
