/*
 * Callbacks for map events: map ready, marker tap, cluster tap and node-marker tap. Each has an
 * empty default body, so implementers override only the events they need.
 */
package io.ralbetia.padamvx.utils.map

import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterItem

interface MapStateListenerDelegate {

    fun onMapReady() {

    }

    fun onMapClickMarker(marker: Marker) {

    }

    fun onMapClickCluster(clusterManager: ClusterManager<PNodeClusterItem>) {

    }

    fun onMapClickNodeMarker(node: PNode) {

    }
}
