/*
 * Converts the results array of a response into PNode objects in order and passes the full list to
 * the callback once.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PNode
import org.json.JSONObject

/**
 * Returns the nodes listed in the response
 *
 * @property success : List<PNode>
 */
internal class SearchNodesSuccess(private val success: ((result: ArrayList<PNode>) -> Unit)) :
    (JSONObject) -> Unit {
    override fun invoke(nodeResponse: JSONObject) {
        val nodesResultsAvailable = ArrayList<PNode>()
        nodeResponse.getJSONArray("results").let { nodesResults ->
            for (i in 0 until nodesResults.length()) {
                nodesResults.get(i).let {
                    // Each element must be a JSON object; otherwise the cast throws and the
                    // callback is not reached.
                    nodesResultsAvailable.add(
                        PNode(
                            it as JSONObject
                        )
                    )
                }
            }
        }
        success(nodesResultsAvailable)
    }
}
