package io.ralbetia.padamvx

import io.ralbetia.padamvx.bookingsearch.autocomplete.AutocompleteAdapter

/**
 * The app's build settings (the fields its flavors once set).
 */
object BuildConfig {
    val AUTOCOMPLETE_MODE = AutocompleteAdapter.AutocompleteMode.ADDRESSES_AND_NODES
}
