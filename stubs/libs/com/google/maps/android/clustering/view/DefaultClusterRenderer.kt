// Stand-in for android-maps-utils' DefaultClusterRenderer (com.google.maps.android.clustering.view):
// draws each cluster as one marker (a bubble of getColor with its size) and each single item as a
// marker, and tells which cluster or item a clicked marker stands for.
package com.google.maps.android.clustering.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(
    private val context: Context,
    private val map: GoogleMap,
    private val clusterManager: ClusterManager<T>
) {
    private val clusterMarkers = HashMap<Marker, Cluster<T>>()
    private val itemMarkers = HashMap<Marker, T>()

    /** The bubble colour of a cluster of this size. */
    protected open fun getColor(clusterSize: Int): Int = Color.rgb(0x00, 0x99, 0xcc)

    protected open fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size >= 4

    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        markerOptions.title(item.title).snippet(item.snippet)
    }

    protected open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {
        val size = (40 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(cluster.size) }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = size / 2.5f
        paint.textAlign = Paint.Align.CENTER
        // The exact size is drawn, while the library shows buckets such as 10+ and 50+ for large
        // clusters. Its default getColor also changes hue with size, unlike the fixed colour here.
        canvas.drawText(cluster.size.toString(), size / 2f, size / 2f + paint.textSize / 3, paint)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    fun onClustersChanged(clusters: Set<Cluster<T>>) {
        (clusterMarkers.keys + itemMarkers.keys).forEach { it.remove() }
        clusterMarkers.clear()
        itemMarkers.clear()
        for (cluster in clusters) {
            if (shouldRenderAsCluster(cluster)) {
                val options = MarkerOptions().position(cluster.position)
                onBeforeClusterRendered(cluster, options)
                map.addMarker(options)?.let { clusterMarkers[it] = cluster }
            } else for (item in cluster.items) {
                val options = MarkerOptions().position(item.position)
                onBeforeClusterItemRendered(item, options)
                map.addMarker(options)?.let { itemMarkers[it] = item }
            }
        }
    }

    fun getCluster(marker: Marker): Cluster<T>? = clusterMarkers[marker]
    fun getClusterItem(marker: Marker): T? = itemMarkers[marker]

    internal fun onMarkerClick(marker: Marker): Boolean {
        clusterMarkers[marker]?.let { return clusterManager.clusterClickListener?.onClusterClick(it) ?: false }
        itemMarkers[marker]?.let { return clusterManager.itemClickListener?.onClusterItemClick(it) ?: false }
        return false
    }
}
