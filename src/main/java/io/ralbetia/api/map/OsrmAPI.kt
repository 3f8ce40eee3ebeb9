/*
 * Asks an OSRM routing server for a walking route between two coordinates and turns it into map
 * points. performWalkDirections builds the URL with buildOSRMDirectionAPIUrl, reports the call to
 * the optional logger and sends a GET through PRestBuilder. The response is parsed on the main
 * looper, and decodePolyline decodes the encoded polyline of every step into one list that is
 * handed to success. Network errors and malformed JSON both end in failure with the exception
 * text.
 */
package io.ralbetia.api.map

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.api.PRestBuilder
import io.ralbetia.managers.log.Logger
import io.ralbetia.managers.log.RestAPICallLogger
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class OsrmAPI(logger: RestAPICallLogger? = null) {
    companion object {
        internal val TAG = OsrmAPI::class.java.simpleName
        private const val TIMEOUT: Long = 1000
        /** Base URL of the routing service: a setting, so that a run can point it at another host. */
        var OSRM_API_ROOT_PATH = "https://routing.openstreetmap.de/"
        private const val OSRM_API_VERSION = "v1/"
        private const val OSRM_API_MODE_WALKING = "walking/"
        private const val OSRM_API_MODE_DRIVING = "driving/"
        private const val OSRM_ROOTED_FOOT_PATH = "routed-foot/route/"
    }

    /**
     * Held weakly so this object never keeps the logger alive; each use goes through get(), so
     * logging is skipped when no logger was given or it has been collected.
     */
    internal var APILogger: WeakReference<RestAPICallLogger>? = null

    init {
        logger?.apply {
            this@OsrmAPI.APILogger = WeakReference(this)
        }
    }

    fun performWalkDirections(origin: LatLng, destination: LatLng, success: (List<LatLng>) -> Unit, failure: (String) -> Unit) {
        val url = buildOSRMDirectionAPIUrl(
            OSRM_API_MODE_WALKING,
            origin.latitude,
            origin.longitude,
            destination.latitude,
            destination.longitude
        )
        // One list per request, never cleared: the points of every step, leg and route are
        // appended to it in response order.
        val pathList = ArrayList<LatLng>()
        APILogger?.get()?.APICall(PRestBuilder.HTTPVerb.GET.name, url, null)

        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, url, null, null, null, TIMEOUT, object : Callback {
            // Runs on OkHttp's callback thread, so a network failure is reported off the main
            // thread, unlike a JSON failure.
            override fun onFailure(call: Call, e: IOException) {
                Logger.v(TAG, "OSRM : failure to perform directions")
                failure(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.body()!!.string()
                val handler = Handler(Looper.getMainLooper())
                // Parsing and the callbacks run on the Android main thread; the body was already
                // read before this point, off the main thread.
                handler.post {
                    try {
                        val jsonResponse = JSONObject(result)
                        // Get routes
                        Logger.v(TAG, "OSRM : Success retrieve directions")
                        APILogger?.get()?.successAPICall(PRestBuilder.HTTPVerb.GET.name, url, "", jsonResponse)

                        // The response is walked as routes, then legs, then steps, each step
                        // holding a string geometry that the steps=true query asks for.
                        val routes = jsonResponse.getJSONArray("routes")
                        var i = 0
                        val len = routes.length()
                        while (i < len) {
                            // Take legs array
                            val legs = (routes[i] as JSONObject).getJSONArray("legs")
                            var j = 0
                            val len2 = legs.length()
                            while (j < len2) {
                                val steps = (legs[j] as JSONObject).getJSONArray("steps")
                                // Get steps array
                                var k = 0
                                val len3 = steps.length()
                                while (k < len3) {
                                    val step = steps[k] as JSONObject
                                    val geometry: String = step["geometry"] as String
                                    // Get geometry to create polyline
                                    decodePolyline(pathList, geometry)
                                    success(pathList)
                                    k++
                                }
                                j++
                            }
                            i++
                        }
                    } catch (e: JSONException) {
                        failure(e.toString())
                    }
                }
            }
        })
    }

    /**
     * Method to decode polyline points
     */
    internal fun decodePolyline(inOut: MutableList<LatLng>, encodedPoints: String) {
        // In the encoded-polyline format each point is a latitude then a longitude, each stored as
        // a difference from the previous point, so lat and lng are running totals.
        val length = encodedPoints.length
        var index = 0
        var lat = 0
        var lng = 0
        while (index < length) {
            var result = 0
            var shift = 0
            var b: Int
            do {
                // A character minus 63 is a 6-bit chunk: the low 5 bits are data, least
                // significant first, and bit 0x20 means another chunk follows.
                b = encodedPoints[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // An odd value is negative: 'A' gives 2, so the change is +1; '@' gives 1, which is
            // odd, so the change is ~0 = -1.
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            result = 0
            shift = 0
            do {
                b = encodedPoints[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // Values are five-decimal fixed point, so the input A@ adds the point (0.00001,
            // -0.00001), and an empty string adds nothing.
            inOut.add(
                LatLng(
                    lat / 1E5,
                    lng / 1E5
                )
            )
        }
    }

    /**
     * Longitude comes first: origin (48.85, 2.35) and destination (48.86, 2.36) give
     * walking/2.35,48.85;2.36,48.86 followed by the fixed query, which asks for per-step geometry
     * only.
     */
    private fun buildOSRMDirectionAPIUrl(
        travelMode: String,
        originLat: Double,
        originLong: Double,
        destLat: Double,
        destLong: Double
    ): String {
        val dynamicParams = StringBuilder()
        dynamicParams.append("$OSRM_API_ROOT_PATH$OSRM_ROOTED_FOOT_PATH$OSRM_API_VERSION$travelMode")
        dynamicParams.append("$originLong,$originLat;")
        dynamicParams.append("$destLong,$destLat?")
        dynamicParams.append("overview=false&alternatives=false&steps=true")

        return dynamicParams.toString()
    }
}
