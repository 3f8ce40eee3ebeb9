/*
 * Pairs a node with a requested seat count and serializes the pair to JSON.
 */
package io.ralbetia.models.frontend

import io.ralbetia.models.backend.PNode
import org.json.JSONObject

class PBookingNode {


    var id = -1
    var node = PNode()
    var requestedSeats = 0


    /* Constructors */

    constructor()

    constructor(id: Int, node: PNode, requestedSeats: Int) {
        this.id = id
        this.node = node
        this.requestedSeats = requestedSeats
    }

    constructor(node: PNode) {
        this.node = node
        // The id is copied from the node, and requestedSeats stays 0.
        this.id = node.id
    }


    /* Public methods */

    fun toJson(recursive: Boolean = true): JSONObject {
        return JSONObject().apply {
            put("id", id)
            // When recursive is false, only the id and seat count are written and the node's JSON
            // is left out.
            if (recursive) put("node", node.json)
            put("requested_seats", requestedSeats)
        }
    }
}
