/*
 * Draws the PNodeClusterItem markers for PNodeClusterManager: clusters use one light grey bubble,
 * and single items use the pin_node icon.
 */
package io.ralbetia.padamvx.utils.map.cluster

import android.content.Context
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import io.ralbetia.padamvx.R

class PNodeMarkerClusterRenderer(private val context: Context, map: GoogleMap, clusterManager:ClusterManager<PNodeClusterItem>)
    : DefaultClusterRenderer<PNodeClusterItem>(context, map, clusterManager) {

    override fun getColor(clusterSize: Int): Int {
        // The colour is the same for every cluster size.
        return ContextCompat.getColor(context, R.color.colorLightGrey) // color of cluster bubble
    }


    override fun shouldRenderAsCluster(cluster: Cluster<PNodeClusterItem>):  Boolean {
        // if items in cluster > 4 => cluster, else no clustering
        return cluster.size > 4
    }

    override fun onBeforeClusterItemRendered(clusterItem: PNodeClusterItem, markerOptions: MarkerOptions) {
        // The snippet gets the node name even though PNodeClusterItem.getSnippet returns an empty
        // string.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_node)).snippet(clusterItem.title)
    }


}
