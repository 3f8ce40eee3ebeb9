// Stand-in for android-maps-utils' clustering (com.google.maps.android.clustering): ClusterManager
// keeps the items, groups them with its algorithm at the map's zoom, has its renderer draw clusters
// and single items as markers, and sends marker clicks to the cluster / item click listeners.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.algo.Algorithm
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer

interface Cluster<T : ClusterItem> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}

open class ClusterManager<T : ClusterItem>(context: Context, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterClickListener<T : ClusterItem> { fun onClusterClick(cluster: Cluster<T>): Boolean }
    fun interface OnClusterItemClickListener<T : ClusterItem> { fun onClusterItemClick(item: T): Boolean }

    /**
     * The library's default algorithm groups all items by distance, not only those in view.
     */
    private var algorithm: Algorithm<T> = NonHierarchicalViewBasedAlgorithm(map.width, map.height)
    var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
    internal var clusterClickListener: OnClusterClickListener<T>? = null
    internal var itemClickListener: OnClusterItemClickListener<T>? = null

    fun setAlgorithm(algorithm: Algorithm<T>) {
        algorithm.addItems(this.algorithm.items)
        this.algorithm = algorithm
    }

    fun clearItems() = algorithm.clearItems()
    fun addItems(items: Collection<T>) = algorithm.addItems(items)
    fun addItem(item: T) = algorithm.addItems(listOf(item))

    /** Groups the items for the current camera and redraws them. */
    fun cluster() = renderer.onClustersChanged(algorithm.getClusters(map))

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) { clusterClickListener = listener }
    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) { itemClickListener = listener }

    /**
     * Clustering and drawing run here on the calling thread, while the library's ClusterManager
     * clusters in a background task and draws afterwards.
     */
    override fun onCameraIdle() = cluster()

    override fun onMarkerClick(marker: Marker): Boolean = renderer.onMarkerClick(marker)
}
