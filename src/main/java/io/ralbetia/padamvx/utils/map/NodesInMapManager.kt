/*
 * Keeps node markers on the map in step with the trip being built. Nodes are shown through
 * PNodeClusterManager in cluster mode, while a single selected-node pin is drawn directly through
 * the MapActions delegate. Pickup and dropoff choices are passed to the cluster manager and also
 * kept here, so that selecting one of them draws no extra pin. clearNodes resets this local state,
 * and disable removes the clusters.
 */
package io.ralbetia.padamvx.utils.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterManager
import io.ralbetia.padamvx.utils.map.interfaces.MapActions

class NodesInMapManager(private val mapActionsDelegate: MapActions, private val clusterManager: PNodeClusterManager) {

    companion object {
        private val TAG = javaClass.simpleName
        private const val NODES_LIMIT = 10000
    }

    /**
     * The single pin drawn for the current selection. Removing it from the map does not clear this
     * reference; only clearNodes does.
     */
    private var mSelectedNodeMarker: Marker? = null
    private var mPickupNode: PNode? = null
    private var mDropoffNode: PNode? = null

    /**
     * Does nothing while the delegate has no map, so nodes passed in before the map exists are not
     * kept for later.
     */
    private fun initClusterOnMap(nodes: ArrayList<PNode>) {
        mapActionsDelegate.map?.let {
            Logger.v(TAG, "___STATE init cluster map")
            clusterManager.initNodeClusterOnMap(nodes)
            mapActionsDelegate.setClusterMode(clusterManager)
        }
    }

    private fun unSelectPreviousNodeMarker() {
        Logger.v(TAG, "unselect node")
        mSelectedNodeMarker?.let {
            mapActionsDelegate.removeMarker(it)
        }
    }

    private fun showSelectedNode(node: PNode) {
        mapActionsDelegate.map?.let {
            unSelectPreviousNodeMarker()
            // The previous pin is removed either way, but no new pin is drawn when the node is the
            // stored pickup or dropoff.
            if (!isSelectedNodePickupOrDropoff(node)) {
                val latLng = LatLng(node.position.latitude, node.position.longitude)
                storeCurrentNodeMarker(mapActionsDelegate.displayMarker(MarkerType.SELECTED_NODE, node.name, latLng, node.id, false))
            }
        }
    }

    /**
     * Compares ids with the pickup when one is stored, otherwise with the dropoff, and returns
     * false when neither is stored.
     */
    private fun isSelectedNodePickupOrDropoff(node: PNode): Boolean {
        return if (mPickupNode == null) {
            if (mDropoffNode == null) {
                false
            } else {
                node.id == mDropoffNode?.id
            }
        } else {
            node.id == mPickupNode?.id
        }
    }

    /**
     * A null marker leaves the earlier reference in place.
     */
    private fun storeCurrentNodeMarker(marker: Marker?) {
        marker?.let {
            mSelectedNodeMarker = marker
        }
    }

    private fun storePickupNode(pickupNode: PNode) {
        Logger.v(TAG, "store pickup node")
        mPickupNode = pickupNode
    }

    private fun storeDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "store dropoff node")
        mDropoffNode = dropoffNode
    }

    fun displayNodes(nodes: ArrayList<PNode>) {
        initClusterOnMap(nodes)
    }

    /**
     * Removes any selected pin, tells the cluster manager, then stores the node so later
     * selections can skip it; setDropoffNode follows the same order for the dropoff.
     */
    fun setPickupNode(pickupNode: PNode) {
        Logger.v(TAG, "set pickup node")
        unSelectPreviousNodeMarker()
        clusterManager.setPickupNode(pickupNode)
        storePickupNode(pickupNode)
    }

    fun setDropoffNode(dropoffNode: PNode) {
        Logger.v(TAG, "set dropoff node")
        unSelectPreviousNodeMarker()
        clusterManager.setDropoffNode(dropoffNode)
        storeDropoffNode(dropoffNode)
    }

    fun clearNodes() {
        Logger.v(TAG, "clear nodes")
        // The selected marker is removed before its reference is dropped. Other markers and
        // clusters stay on the map until disable is called.
        unSelectPreviousNodeMarker()
        mSelectedNodeMarker = null
        mPickupNode = null
        mDropoffNode = null
    }

    fun selectNode(selectedNode: PNode) {
        Logger.v(TAG, "select node")
        clusterManager.selectNode(selectedNode)
        showSelectedNode(selectedNode)
    }

    fun disable() {
        Logger.v(TAG, "disable")
        clusterManager.removeAll()
        mapActionsDelegate.disableClusterMode()
        unSelectPreviousNodeMarker()
    }
}
