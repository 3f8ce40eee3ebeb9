/*
 * Lists the booking states and gives each one a text form through StringRepresentable. Every one
 * of the nine constants overrides stringValue with a getter that returns exactly its own name, so
 * stringValue and the built-in name agree. Renaming a constant without changing its string would
 * break that match for any code that compares the two forms.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.frontend.StringRepresentable

/**
 * Enumeration for the different booking status values
 */
enum class BookingStatus: StringRepresentable {
    INITIAL {
        override val stringValue: String
            get() = "INITIAL"
    },

    ONBOARD {
        override val stringValue: String
            get() = "ONBOARD"
    },

    DROPOFF {
        override val stringValue: String
            get() = "DROPOFF"
    },

    /**
     * CHANGED and CHANGED_BY_USER are separate values with distinct strings, so an exact text
     * match on "CHANGED" picks only the first.
     */
    CHANGED {
        override val stringValue: String
            get() = "CHANGED"
    },

    CHANGED_BY_USER {
        override val stringValue: String
            get() = "CHANGED_BY_USER"
    },

    /**
     * The four CANCELED_BY_ values share one prefix and differ only in the suffix of their name.
     */
    CANCELED_BY_DRIVER {
        override val stringValue: String
            get() = "CANCELED_BY_DRIVER"
    },

    CANCELED_BY_USER {
        override val stringValue: String
            get() = "CANCELED_BY_USER"
    },

    CANCELED_BY_ADMIN {
        override val stringValue: String
            get() = "CANCELED_BY_ADMIN"
    },

    CANCELED_BY_SYSTEM {
        override val stringValue: String
            get() = "CANCELED_BY_SYSTEM"
    }
}
