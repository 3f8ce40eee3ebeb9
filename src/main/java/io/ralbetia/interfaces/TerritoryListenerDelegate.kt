/*
 * Single callback receiving a territory's name together with its current parameters.
 */
package io.ralbetia.interfaces

import io.ralbetia.models.backend.parameters.PTerritoryParameters

interface TerritoryListenerDelegate {
    fun onTerritoryChange(territoryName: String, currentTerritoryParameters: PTerritoryParameters)
}
