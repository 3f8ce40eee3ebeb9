/*
 * Builds request URLs for Google Maps web services, sends them as GET calls through PRestBuilder,
 * and turns the JSON replies into PPosition lists, coordinates or decoded route points. The
 * services used are place autocomplete, geocoding by place id or by address, and walking
 * directions. The key, zone and country stored by init, setZone and setCountry are read each time
 * a URL is built, and so is the shared rootPath. Every request method reads the reply body on the
 * OkHttp callback thread. It then posts parsing and the success or failure lambda to the main
 * looper, so the callers' lambdas run on the main thread.
 */
package io.ralbetia.utils

import android.os.Handler
import android.os.Looper

import com.google.android.gms.maps.model.LatLng

import io.ralbetia.api.PRestBuilder
import io.ralbetia.managers.log.Logger
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.models.backend.PPosition
import io.ralbetia.services.PositionType

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class GoogleAPI(logger: RestAPICallLogger? = null) {

    companion object {
        /** Base URL of the web services: a setting, so that a run can point it at another host. */
        var rootPath = "https://maps.googleapis.com/maps/api/"
    }

    private val TAG = GoogleAPI::class.java.simpleName

    /**
     * This is a getter rather than a copy, so a change to rootPath reaches instances that already
     * exist on their next request.
     */
    private val GOOGLE_API_ROOT_PATH get() = rootPath
    private val GOOGLE_PLACE_API_AUTOCOMPLETE_PATH = "place/autocomplete/"
    private val GOOGLE_DIRECTION_PATH = "directions/"
    private val GOOGLE_PLACE_DETAILS_PATH = "place/details/"
    private val GOOGLE_GEOCODE_API_PATH = "geocode/"

    private val UNICODE = "utf8"
    private val TIMEOUT : Long = 1000

    /**
     * These settings are concatenated into each URL when it is built, so calling init, setZone or
     * setCountry affects only requests started afterward.
     */
    private var googleAPIKey = ""
    private var countryCode = ""
    private var defaultLat = 0.0
    private var defaultLng = 0.0
    private var APILogger: WeakReference<RestAPICallLogger>? = null

    /**
     * The logger is held only weakly, so this object does not keep it alive; only
     * performWalkDirections uses it.
     */
    init {
        if (logger != null) {
            APILogger = WeakReference(logger)
        }
    }

    /**
     * MARK: PUBLIC
     */

    fun init(apiKey : String) {
        googleAPIKey = apiKey
    }

    fun setZone(lat : Double, lng : Double) {
        defaultLat = lat
        defaultLng = lng
    }

    fun setCountry(countryCode : String) {
        this.countryCode = countryCode
    }

    /**
     * Yields one PPosition per prediction, in reply order, each with the GOOGLE position type, the
     * description as its address and the place id. The reply status is not read, so a reply
     * without a predictions array, or a prediction missing either field, ends in failure through
     * the JSONException handler.
     */
    fun performAutocomplete(input : String, success: (ArrayList<PPosition>)->Unit, failure: (String)->Unit) {
        val url = buildGoogleAutocompleteAPIUrl(input)
        val callbackExecutor = Handler(Looper.getMainLooper())
        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, url, null, headers = null, timeout = TIMEOUT, callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // This failure callback is posted to the main looper, like the ones posted below.
                callbackExecutor.post { failure(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // The body is consumed here on the network thread, so only the resulting string
                // crosses to the main looper.
                val string = body!!.string()
                callbackExecutor.post {
                    try {
                        val result = JSONObject(string)
                        val predictions = result.getJSONArray("predictions")

                        val list = ArrayList<PPosition>(predictions.length())
                        for (i in 0..predictions.length() -1 ) {
                            val prediction = predictions.getJSONObject(i)
                            val googlePlaceId = prediction.getString("place_id")
                            val address = prediction.getString("description")

                            val parameters = JSONObject()
                            parameters.put("position_type", PositionType.GOOGLE)
                            parameters.put("address", address)
                            parameters.put("place_id", googlePlaceId)

                            val position = PPosition(parameters)
                            list.add(position)
                        }

                        success(list)

                    } catch (e: JSONException) {
                        failure(e.toString())
                    }
                }
            }
        })
    }

    /**
     * Geocodes a place id and reports only the first result's geometry.location. Any status other
     * than OK gives the fixed message; an OK reply with an empty results array throws at
     * getJSONObject(0) and reaches failure with the exception text.
     */
    fun getPlaceCoordinatesFromPlaceId(googlePlaceId : String, success: (latitude: Double, longitude: Double)->Unit, failure: (String)->Unit) {
        val url = buildGoogleGeocodeAPIUrl(googlePlaceId)
        val callbackExecutor = Handler(Looper.getMainLooper())

        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, url, null, headers = null, timeout = TIMEOUT, callback = object : Callback {
            // Network errors are reported through failure on the main looper.
            override fun onFailure(call: Call, e: IOException) {
                callbackExecutor.post { failure(e.toString()) }
            }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                val string = body!!.string()
                callbackExecutor.post {
                    try {
                        val result = JSONObject(string)

                        val status = result.getString("status")
                        if (status == "OK") {
                            val resultsArray =  result.getJSONArray("results")

                            val data = resultsArray.getJSONObject(0)
                            val geometry = data.getJSONObject("geometry")
                            val location = geometry.getJSONObject("location")

                            val lat = location.getDouble("lat")
                            val lng = location.getDouble("lng")

                            success(lat, lng)

                        } else {
                            failure("Can't find coordinate")
                        }
                    } catch (e: JSONException) {
                        failure(e.toString())
                    }
                }
            }
        })
    }

    /**
     * Parses the reply exactly as getPlaceCoordinatesFromPlaceId does; only the URL differs,
     * carrying the URL-encoded address instead of a place id.
     */
    fun getPlaceCoordinatesFromAddress(address : String, success: (latitude: Double, longitude: Double)->Unit, failure: (String)->Unit) {
        val url = buildGoogleGeocodeAddressAPIUrl(address)
        val callbackExecutor = Handler(Looper.getMainLooper())

        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, url, null, headers = null, timeout = TIMEOUT, callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callbackExecutor.post { failure(e.toString()) }
            }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                val string = body!!.string()
                callbackExecutor.post {
                    try {
                        val result = JSONObject(string)

                        val status = result.getString("status")
                        if (status == "OK") {
                            val resultsArray =  result.getJSONArray("results")

                            val data = resultsArray.getJSONObject(0)
                            val geometry = data.getJSONObject("geometry")
                            val location = geometry.getJSONObject("location")

                            val lat = location.getDouble("lat")
                            val lng = location.getDouble("lng")

                            success(lat, lng)

                        } else {
                            failure("Can't find coordinate")
                        }
                    } catch (e: JSONException) {
                        failure(e.toString())
                    }
                }
            }
        })
    }

    /**
     * Reports the route as one flat list of points. path is created once per call and shared by
     * every step, so points from all routes, legs and steps pile up in reply order.
     */
    fun performWalkDirections(origin : LatLng, destination : LatLng, success: (pointsPolyline: List<LatLng>)->Unit, failure: (String)->Unit) {
        val url = buildGoogleDirectionAPIUrl(origin.latitude, origin.longitude, destination.latitude, destination.longitude)
        val path : MutableList<LatLng> = ArrayList()
        val callbackExecutor = Handler(Looper.getMainLooper())

        // If the logger has already been collected, get() yields null and nothing is logged.
        APILogger?.get()?.APICall(PRestBuilder.HTTPVerb.GET.name, url, null)

        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, url, null, headers = null,timeout = TIMEOUT,  callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.v(TAG, "Google DirectionsAPI : failure to perform directions")
                callbackExecutor.post { failure(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                val string = body!!.string()
                callbackExecutor.post {
                    try {
                        val jsonObject = JSONObject(string)
                        Logger.v(TAG, "Google DirectionsAPI : Success retrieve directions")

                        // Get routes
                        val routeArray = jsonObject.getJSONArray("routes")
                        // An empty routes array reports failure, and the loops below then run zero
                        // times.
                        if (routeArray.length() == 0) {
                            failure("Can't find route")
                        }
                        for (i in 0..routeArray.length() - 1) {
                            val routes = routeArray.get(i) as JSONObject
                            val legs = routes.getJSONArray("legs")

                            for (j in 0..legs.length() - 1) {
                                val route = legs.get(j) as JSONObject
                                val steps = route.getJSONArray("steps")

                                for (k in 0..steps.length() - 1) {
                                    val step = steps.get(k) as JSONObject
                                    val poly = step["polyline"] as JSONObject
                                    val polyline = poly["points"] as String
                                    // Each step's encoded points are appended to the end of path,
                                    // so consecutive steps join in the order they appear.
                                    decodePolyline(path, polyline)
                                    success(path)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        failure(e.toString())
                    }
                }
            }
        })
    }


    /**
     * MARK: PRIVATE
     */
    private fun decodePolyline(inOut : MutableList<LatLng>, encodedPoints : String) {
        // Decodes an encoded polyline and appends each point to inOut. Each value is a run of
        // characters, each worth its code minus 63 and carrying 5 bits, where a chunk of 0x20 or
        // more means more chunks follow. Latitude and longitude alternate, and each value is a
        // delta added to a running total in units of 1e-5 degrees.
        var len = encodedPoints.length
        var index = 0
        var lat = 0
        var lng = 0

        while (index < len) {
            // Starting at 1 and subtracting 1 per chunk cancels the 0x20 continuation bit of every
            // earlier chunk. For two chunks c0 and c1 the sum is 1 + (c0 - 1) + ((c1 - 1) shl 5),
            // which equals (c0 - 0x20) + (c1 shl 5), the same as masking c0 to its low 5 bits.
            var result = 1
            var shift = 0
            var b = 0
            do {
                b = (encodedPoints[index++].code - 63) - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)

            // The low bit carries the sign, and odd results are shifted and inverted. A lone '@'
            // (code 64) gives result 1 and a delta of -1, 'A' (code 65) gives result 2 and a delta
            // of +1, and '?' (code 63) gives 0.
            lat += if (result and 1 != 0) (result shr 1).inv() else (result shr 1)
            result = 1
            shift = 0

            do {
                b = (encodedPoints[index++].code - 63) - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)

            lng += if (result and 1 != 0) (result shr 1).inv() else (result shr 1)

            // The running totals are kept in 1e-5 degree units, so a total of 4000000 becomes
            // 40.0.
            inOut.add(LatLng(lat.toDouble() / 1E5, lng.toDouble() / 1E5))
        }
    }

    /**
     * Biases suggestions to a radius of 300 around the setZone point and limits them to the
     * setCountry code. Only input is URL-encoded, as UTF-8.
     */
    private fun buildGoogleAutocompleteAPIUrl(input : String) : String {
        return GOOGLE_API_ROOT_PATH + GOOGLE_PLACE_API_AUTOCOMPLETE_PATH + "json?" +
                "location=" + defaultLat + "," + defaultLng +
                "&radius=300&components=country:" + countryCode +
                "&key=" + googleAPIKey +
                "&input=" + URLEncoder.encode(input, UNICODE)
    }

    /**
     * Coordinates are appended in Kotlin's Double-to-string form, and the route is asked for in
     * walking mode with metric units.
     */
    private fun buildGoogleDirectionAPIUrl(originLat: Double, originLng: Double, destinationLat: Double, destinationLng: Double) : String {
        return GOOGLE_API_ROOT_PATH + GOOGLE_DIRECTION_PATH + "json?origin=" +
                originLat + "," + originLng + "&destination=" + destinationLat + "," + destinationLng +
                "&mode=walking&sensor=false&units=metric&key=" + googleAPIKey
    }

    /**
     * The place id is inserted as given, without the URL encoding that
     * buildGoogleGeocodeAddressAPIUrl applies to the address.
     */
    private fun buildGoogleGeocodeAPIUrl(googlePlaceId : String) : String {
        return GOOGLE_API_ROOT_PATH + GOOGLE_GEOCODE_API_PATH + "json?" +
                "place_id=" + googlePlaceId +
                "&key=" + googleAPIKey
    }

    private fun buildGoogleGeocodeAddressAPIUrl(address: String) : String {
        return GOOGLE_API_ROOT_PATH + GOOGLE_GEOCODE_API_PATH + "json?address=" +
                URLEncoder.encode(address, UNICODE) + "&key=" + googleAPIKey
    }

}
