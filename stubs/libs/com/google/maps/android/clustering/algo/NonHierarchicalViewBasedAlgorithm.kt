// Stand-in for android-maps-utils' clustering algorithms (com.google.maps.android.clustering.algo):
// items within the screen-sized view around the camera are grouped greedily, each cluster taking
// the items within 100 px of its first item at the current zoom.
package com.google.maps.android.clustering.algo

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs
import kotlin.math.pow

interface Algorithm<T : ClusterItem> {
    val items: Collection<T>
    fun addItems(items: Collection<T>)
    fun clearItems()
    fun getClusters(map: GoogleMap): Set<Cluster<T>>
}

class StaticCluster<T : ClusterItem>(override val position: LatLng) : Cluster<T> {
    override val items = ArrayList<T>()
    override val size get() = items.size
}

open class NonHierarchicalViewBasedAlgorithm<T : ClusterItem>(private val viewWidth: Int, private val viewHeight: Int) : Algorithm<T> {
    private val all = LinkedHashSet<T>()
    override val items: Collection<T> get() = all
    var maxDistanceBetweenClusteredItems = 100

    override fun addItems(items: Collection<T>) { all.addAll(items) }
    override fun clearItems() = all.clear()

    override fun getClusters(map: GoogleMap): Set<Cluster<T>> {
        val scale = 2.0.pow(map.cameraPosition.zoom.toDouble())
        val (cx, cy) = GoogleMap.worldPoint(map.cameraPosition.target)
        val points = all.associateWith { GoogleMap.worldPoint(it.position).let { (x, y) -> Pair(x * scale, y * scale) } }
            .filterValues { (x, y) -> abs(x - cx * scale) <= viewWidth && abs(y - cy * scale) <= viewHeight }
        val done = HashSet<T>()
        val clusters = LinkedHashSet<Cluster<T>>()
        for ((item, p) in points) {
            if (item in done) continue
            val cluster = StaticCluster<T>(item.position)
            for ((other, q) in points) {
                // An item stays with the first cluster that takes it. The library's distance-based
                // clustering moves an item to a nearer cluster when one turns up.
                if (other !in done && abs(q.first - p.first) <= maxDistanceBetweenClusteredItems && abs(q.second - p.second) <= maxDistanceBetweenClusteredItems) {
                    cluster.items.add(other)
                    done.add(other)
                }
            }
            clusters.add(cluster)
        }
        return clusters
    }
}
