package io.ralbetia.models.frontend

/**
 * An unmatched value falls back to the first element. An empty array throws
 * NoSuchElementException.
 */
inline fun <reified T : StringRepresentable> kotlin.Array<T>.getValue(value: String) : T
        = this.find { it.stringValue == value } ?: this.first()
