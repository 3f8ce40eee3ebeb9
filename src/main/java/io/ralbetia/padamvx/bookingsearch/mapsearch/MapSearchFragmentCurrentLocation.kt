/*
 * Holds an internal lambda value that takes a Location and returns Unit.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.location.Location

internal val MapSearchFragmentCurrentLocation = { location: Location ->
}
