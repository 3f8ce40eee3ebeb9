/*
 * Implementations store whole parameter objects; the getter gives null until a territory has been
 * saved, as the app's storage does.
 */
package io.ralbetia.managers.parameters

import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters

/**
 * Persistence of the fetched parameters and of the current territory, kept across launches.
 */
interface ParametersDelegate {
    fun saveParameters(parameters: PServerParameters)

    fun saveCurrentTerritoryParameters(parameters: PTerritoryParameters)

    fun getCurrentTerritoryParameters(): PTerritoryParameters?
}
