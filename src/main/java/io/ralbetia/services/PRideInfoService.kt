/*
 * Polls the backend for the live state of one booking and reports each result to a weakly held
 * delegate. start stores the delegate and booking, then fetches at once. Each successful response
 * copies the extra-seat flag into the booking, stores the current info, schedules the next fetch
 * after the returned refreshFrequency and then notifies the delegate. A failure only notifies the
 * delegate and schedules nothing, so polling stays idle until start or forceRefresh runs again.
 * stop removes any pending refresh.
 */
package io.ralbetia.services

import android.os.Handler
import android.os.Looper
import android.os.Message
import io.ralbetia.api.PAPIManager
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import java.lang.ref.WeakReference

class PRideInfoService(api: PAPIManager) {

    class Ride {
        var bookingInfo: PBooking = PBooking()
        /**
         * Set only by a successful refresh; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var currentInfo: PCurrentBookingInfo

    }

    private val TAG = PRideInfoService::class.java.simpleName

    val ride: Ride = Ride()
    private val apiDelegate: WeakReference<PAPIManager> = WeakReference(api)
    private var delegate: WeakReference<PRideInfoServiceDelegate>? = null
    private var timer: RideInfoTimer = RideInfoTimer(this)

    /**
     * Runs on the main looper and holds the service weakly, so a pending message does not keep the
     * service alive; once it is collected, the message does nothing.
     */
    private class RideInfoTimer(service: PRideInfoService): Handler(Looper.getMainLooper()) {

        private val REFRESH = 1
        private val service: WeakReference<PRideInfoService> = WeakReference(service)

        fun pause() = removeMessages(REFRESH)

        // The delay is in seconds, so 5 becomes 5000 ms.
        fun postRefresh(delay: Int) {
            sendEmptyMessageDelayed(REFRESH, delay.toLong() * 1000)
        }

        override fun handleMessage(msg: Message) {
            when(msg.what) {
                REFRESH -> service.get()?.refreshInfo()
            }
        }

    }

    fun start(delegate: PRideInfoServiceDelegate, bookingToTrack: PBooking) {
        Logger.v(TAG, "____ START PRideInfoService")
        this.delegate = WeakReference(delegate)
        setBookingInfo(bookingToTrack)
        refreshInfo()
    }

    fun stop() {
        Logger.v(TAG, "____ STOP PRideInfoService")
        timer.pause()
    }

    fun forceRefresh() = refreshInfo()

    private fun setRefreshFrequency(frequency: Int) {
        timer.postRefresh(frequency)
    }

    private fun setBookingInfo(booking: PBooking) {
        Logger.v(TAG, "____ SET BOOKING INFO from PRideInfoService")
        ride.bookingInfo = booking
    }

    private fun setCurrentInfo(currentInfo: PCurrentBookingInfo) {
        ride.currentInfo = currentInfo
    }

    private fun setExtraSeatInfo(currentInfo: PCurrentBookingInfo) {
        ride.bookingInfo.accessExtraSeat = currentInfo.accessExtraSeat
    }

    private fun refreshInfo() {
        Logger.v(TAG, "____ REFRESH INFO PRideInfoService")
        apiDelegate.get()?.getCurrentBookingInfo(ride.bookingInfo.id, {
            bookingInfo ->
            setExtraSeatInfo(bookingInfo)
            setCurrentInfo(bookingInfo)
            // The next poll is queued only here, after a success, using the interval the server
            // just sent.
            setRefreshFrequency(ride.currentInfo.refreshFrequency)
            delegate?.get()?.didUpdateRideInfo()
        }, {
            // The failure path does not reschedule.
            error, status ->
            delegate?.get()?.didFailedUpdate(error, status)
        })
    }
}
