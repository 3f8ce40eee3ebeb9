/*
 * Maps enum values to and from their backend strings.
 */
package io.ralbetia.models.frontend

/**
 * An enum value as the backend writes it.
 */
interface StringRepresentable {
    val stringValue: String
}

/**
 * A string that matches no value falls back to the first value. An empty array makes first()
 * throw.
 */
inline fun <reified T : StringRepresentable> kotlin.Array<T>.getValue(value: String) : T
        = this.find { it.stringValue == value } ?: this.first()

@JvmName("getValueOf")
inline fun <reified T : StringRepresentable> getValue(values: kotlin.Array<T>, value: String) : T = values.getValue(value)
