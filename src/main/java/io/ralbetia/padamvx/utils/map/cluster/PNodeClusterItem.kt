/*
 * Adapts a PNode to the maps clustering library: the item's position is the given LatLng, its
 * title is the given name, and its snippet is empty.
 */
package io.ralbetia.padamvx.utils.map.cluster

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import io.ralbetia.models.backend.PNode

class PNodeClusterItem(private val name: String, private val latLng: LatLng, val node: PNode) : ClusterItem {

    override fun getPosition(): LatLng {
        return this.latLng
    }

    override fun getTitle(): String {
        return this.name
    }

    override fun getSnippet(): String {
        return ""
    }

}
