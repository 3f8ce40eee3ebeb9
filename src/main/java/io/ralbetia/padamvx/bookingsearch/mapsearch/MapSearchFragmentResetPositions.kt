/*
 * Suspends while the booking search service resets its positions on the Android main thread.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import io.ralbetia.core.Ralbetia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetPositions(): Unit = withContext(Dispatchers.Main) {
    Ralbetia.bookingSearchService.resetPositions()
}
