/*
 * The source kinds that a LocationPosition records in its type property.
 */
package io.ralbetia.services

enum class PositionType { NODE, FAVORITE, HISTORY, GOOGLE, GEOLOCATION, MAP }
