/*
 * Keeps PNode markers clustered on a Google map and tracks a MarkerType for each node in
 * mNodesHashMap. initNodeClusterOnMap must run first: it tags every node NODE and loads the items.
 * selectNode, setPickupNode and setDropoffNode retag nodes by name. They then rebuild the items
 * from nodes still typed NODE, or empty the cluster. removeAll empties the cluster but keeps the
 * map. Item clicks go to the NodesInMapDelegate.
 */
package io.ralbetia.padamvx.utils.map.cluster

import android.app.Activity
import android.util.DisplayMetrics

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm

import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.interfaces.NodesInMapDelegate

class PNodeClusterManager(context: Activity, map: GoogleMap, private val nodeInMapListener: NodesInMapDelegate)
    : ClusterManager<PNodeClusterItem>(context, map) {

    private val TAG: String = javaClass.simpleName
    private var mNodesHashMap: HashMap<PNode, MarkerType> = HashMap()
    private var mClusterItemList: ArrayList<PNodeClusterItem> = arrayListOf()
    private lateinit var mClusterManagerRenderer: PNodeMarkerClusterRenderer

    init {
        setClusterAlgorithm(context)
        setRenderer(context, map)
        manageOnClickClusterItem()
    }

    fun initNodeClusterOnMap(nodes: ArrayList<PNode>) {
        Logger.v(TAG, "init cluster on map")
        mNodesHashMap = HashMap()
        val clusterItems: ArrayList<PNodeClusterItem> = arrayListOf()
        nodes.forEach { node ->
            val clusterItem = PNodeClusterItem(node.name, LatLng(node.position.latitude, node.position.longitude),
                                               node)

            clusterItems.add(clusterItem)
            mNodesHashMap[node] = MarkerType.NODE
        }
        // Clearing first makes a second call replace the earlier items rather than add to them.
        clearItems()
        addItems(clusterItems)
        cluster()
    }

    fun selectNode(selectedNode: PNode) {
        Logger.v(TAG, "select node")
        // search for node into nodes hashmap and set its marker type accordingly
        for ((node, type) in mNodesHashMap) {
            if (node.name == selectedNode.name) {
                if (type === MarkerType.NODE) mNodesHashMap[node] = MarkerType.SELECTED_NODE
            } else if (type === MarkerType.SELECTED_NODE) {
                mNodesHashMap[node] = MarkerType.NODE
            }
        }
        // refresh the cluster without the selected node
        removeNodeClusterItem(selectedNode)
    }

    fun setPickupNode(pickupNode: PNode) {
        Logger.v(TAG, "set pickup node")
        // search for node into nodes hashmap
        for ((node, type) in mNodesHashMap) {
            if (node.name == pickupNode.name) {
                mNodesHashMap[node] = MarkerType.PICKUP
            } else if (type === MarkerType.DROPOFF) {
                removeAll()
                return
            } else {
                mNodesHashMap[node] = MarkerType.NODE
            }
        }
        removeNodeClusterItem(pickupNode)
    }

    fun setDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "set dropoff node")
        // search for node into nodes hashmap
        for ((node, type) in mNodesHashMap) {
            if (node.name == dropoffNode.name) {
                mNodesHashMap[node] = MarkerType.DROPOFF
            } else if (type === MarkerType.PICKUP) {
                removeAll()
                return
            } else {
                mNodesHashMap[node] = MarkerType.NODE
            }
        }
        removeNodeClusterItem(dropoffNode)
    }

    private fun setClusterAlgorithm(context: Activity) {
        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The view-based algorithm clusters only within the visible area, which it sizes from the
        // screen width and height in pixels.
        setAlgorithm(NonHierarchicalViewBasedAlgorithm(displayMetrics.widthPixels,
                                                       displayMetrics.heightPixels))

    }

    private fun setRenderer(context: Activity, map: GoogleMap) {
        this.mClusterManagerRenderer = PNodeMarkerClusterRenderer(context, map, this)
        this.renderer = this.mClusterManagerRenderer
    }

    private fun manageOnClickClusterItem() {
        this.setOnClusterItemClickListener { pNodeClusterItem ->
            nodeInMapListener.onClickNodeMarker(pNodeClusterItem.node)
            // Returning true marks the click as handled, so the library's default marker click
            // behaviour does not run.
            true
        }
    }

    /**
     * Selected, pickup and dropoff nodes, and any node named like node, get no item. The clear,
     * add and cluster calls run on every pass, so the last pass leaves the full list. If
     * mNodesHashMap is empty, the current items stay.
     */
    private fun removeNodeClusterItem(node: PNode) {
        Logger.v(TAG, "remove cluster item ${node.name}")
        this.mClusterItemList = arrayListOf()
        // search for node type in nodes map
        for ((node1, value) in mNodesHashMap) {
            if (node1.name != node.name) {
                if (value === MarkerType.NODE) {
                    val clusterItem = PNodeClusterItem(node1.name,
                                                       LatLng(node1.position.latitude, node1.position.longitude),
                                                       node1)

                    this.mClusterItemList.add(clusterItem)
                }
            }
            this.clearItems()
            this.addItems(mClusterItemList)
            this.cluster()
        }
    }

    fun removeAll() {
        this.clearItems()
        this.addItems(arrayListOf<PNodeClusterItem>())
        this.cluster()
    }
}
