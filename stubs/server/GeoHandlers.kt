// Test-side replacements of outside web APIs (see BackendServer.kt), over the addresses of the data
// file: Google place autocomplete, geocoding and walking directions (under <url>/maps/api/), an OSRM
// walking route (under <url>/osrm/), both as the straight line between the points, and a captcha
// made per request, a plain image of digits and a WAV clip of one tone per digit (<url>/captcha/api/v1.0/).
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import java.util.Base64
import javax.imageio.ImageIO

class GeoHandlers(private val s: BackendServer) {

    private fun norm(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

    fun addresses(): List<JSONObject> = s.data.getJSONArray("addresses").objects()
    fun findPlace(placeId: String?): JSONObject? = placeId?.takeIf { it.isNotEmpty() }?.let { id -> addresses().firstOrNull { it.getString("place_id") == id } }
    fun findAddress(text: String?): JSONObject? {
        val t = norm(text ?: return null).takeIf { it.isNotEmpty() } ?: return null
        return addresses().firstOrNull { norm(it.getString("description")) == t }
            ?: addresses().firstOrNull { norm(it.getString("description")).startsWith(t) || t.startsWith(norm(it.getString("description")).substringBefore(", france")) }
    }

    private fun latLng(text: String?): Pair<Double, Double>? =
        text?.trim('?', ' ')?.split(",")?.takeIf { it.size == 2 }?.let { p -> p[0].toDoubleOrNull()?.let { a -> p[1].toDoubleOrNull()?.let { a to it } } }

    // ---------------------------------------------------------------- Google
    fun google(r: Req, path: String): JSONObject = when (path.trimEnd('/')) {
        "place/autocomplete/json" -> {
            // Google's autocomplete runs its own place search. Here a prediction is only a
            // data-file address whose accent-free, lower-case description contains every input
            // word, and a given location sorts the hits by distance rather than biasing a search.
            val words = norm(r.str("input") ?: "").split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
            var found = addresses().filter { a -> words.isNotEmpty() && words.all { norm(a.getString("description")).contains(it) } }
            latLng(r.str("location"))?.let { (lat, lng) -> found = found.sortedBy { meters(lat, lng, it.getDouble("lat"), it.getDouble("lng")) } }
            JSONObject().put("status", if (found.isEmpty()) "ZERO_RESULTS" else "OK").put("predictions", JSONArray(found.take(5).map {
                JSONObject().put("place_id", it.getString("place_id")).put("description", it.getString("description"))
            }))
        }
        "geocode/json", "place/details/json" -> {
            // Google also geocodes free addresses and reverse-geocodes a latlng parameter. Here
            // only a known place id, or a data-file description matched exactly or by prefix,
            // gives a result, and latlng is ignored.
            val a = findPlace(r.str("place_id")) ?: findAddress(r.str("address"))
            val results = JSONArray()
            a?.let {
                val location = JSONObject().put("lat", it.getDouble("lat")).put("lng", it.getDouble("lng"))
                results.put(JSONObject().put("place_id", it.getString("place_id")).put("formatted_address", it.getString("description"))
                    .put("geometry", JSONObject().put("location", location)))
            }
            JSONObject().put("status", if (a == null) "ZERO_RESULTS" else "OK").put("results", results)
                .put("result", if (results.length() > 0) results.get(0) else JSONObject.NULL)
        }
        "directions/json" -> {
            // Google also accepts addresses or place ids as origin and destination and follows
            // streets. Here both must be "lat,lng" text, else INVALID_REQUEST, and the route is
            // one straight step timed at 1.33 metres per second.
            val from = latLng(r.str("origin")); val to = latLng(r.str("destination"))
            if (from == null || to == null) JSONObject().put("status", "INVALID_REQUEST").put("routes", JSONArray())
            else {
                val d = meters(from.first, from.second, to.first, to.second)
                val seconds = Math.round(d / 1.33)
                val step = JSONObject().put("polyline", JSONObject().put("points", encode(listOf(from, to))))
                    .put("distance", JSONObject().put("value", Math.round(d)).put("text", "${Math.round(d)} m"))
                    .put("duration", JSONObject().put("value", seconds).put("text", "${(seconds + 59) / 60} min"))
                    .put("travel_mode", "WALKING")
                val leg = JSONObject(step.toString()).put("steps", JSONArray().put(step)).apply { remove("polyline"); remove("travel_mode") }
                JSONObject().put("status", "OK").put("routes", JSONArray().put(JSONObject().put("legs", JSONArray().put(leg))
                    .put("overview_polyline", JSONObject().put("points", encode(listOf(from, to))))))
            }
        }
        else -> throw ApiError(404, "Not found: $path", 404)
    }

    // ---------------------------------------------------------------- OSRM
    /** routed-foot/route/v1/walking/<lng>,<lat>;<lng>,<lat> */
    fun osrm(r: Req, path: String): JSONObject {
        // Any lower-case profile word passes and is ignored. Unlike OSRM, the route is the
        // straight line, steps carry no maneuvers and the waypoints carry only their location.
        val coords = Regex("routed-foot/route/v1/[a-z]+/([-0-9.]+),([-0-9.]+);([-0-9.]+),([-0-9.]+)").matchEntire(path)?.groupValues
            ?: return JSONObject().put("code", "InvalidUrl").put("message", "URL string malformed").put("routes", JSONArray())
        val from = coords[2].toDouble() to coords[1].toDouble()
        val to = coords[4].toDouble() to coords[3].toDouble()
        val d = meters(from.first, from.second, to.first, to.second)
        val duration = d / 1.33
        val step = JSONObject().put("geometry", encode(listOf(from, to))).put("distance", d).put("duration", duration)
            .put("mode", "walking").put("name", "")
        val leg = JSONObject().put("distance", d).put("duration", duration).put("steps", JSONArray().put(step))
        return JSONObject().put("code", "Ok").put("routes", JSONArray().put(JSONObject().put("distance", d).put("duration", duration)
            .put("legs", JSONArray().put(leg)))).put("waypoints", JSONArray()
            .put(JSONObject().put("location", JSONArray().put(from.second).put(from.first)))
            .put(JSONObject().put("location", JSONArray().put(to.second).put(to.first))))
    }

    /** Google's encoded polyline format, which both decoders of the code read. */
    fun encode(points: List<Pair<Double, Double>>): String {
        val sb = StringBuilder()
        var pLat = 0; var pLng = 0
        fun put(v: Int) {
            var x = if (v < 0) (v shl 1).inv() else v shl 1
            while (x >= 0x20) { sb.append(((0x20 or (x and 0x1f)) + 63).toChar()); x = x shr 5 }
            sb.append((x + 63).toChar())
        }
        for ((lat, lng) in points) {
            val iLat = Math.round(lat * 1e5).toInt(); val iLng = Math.round(lng * 1e5).toInt()
            put(iLat - pLat); put(iLng - pLng)
            pLat = iLat; pLng = iLng
        }
        return sb.toString()
    }

    // ---------------------------------------------------------------- captcha
    private val glyphs = listOf("111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111")

    fun captcha(r: Req, path: String): Any {
        val p = path.trimEnd('/')
        return when {
            p == "captcha" -> {
                val answer = BackendServer.randomDigits(5)
                val id = BackendServer.randomHex(12)
                s.captchas[id] = answer
                JSONObject().put("id", id).put("img", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image(answer)))
            }
            p.startsWith("captcha/audio/gtts/") -> Raw(audio(s.captchas[p.substringAfterLast("/")]
                ?: throw ApiError(404, "Unknown captcha.", 404)), "audio/wav")
            else -> throw ApiError(404, "Not found: $path", 404)
        }
    }

    /** The digits drawn from a 3x5 pixel font, scaled, over a few noise lines; JPEG. */
    private fun image(text: String): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val scale = 6
        val img = BufferedImage(text.length * 4 * scale + 2 * scale, 7 * scale, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE; g.fillRect(0, 0, img.width, img.height)
        g.color = Color.LIGHT_GRAY
        for (i in 0 until 6) g.drawLine(0, (i * 13) % img.height, img.width, (i * 29 + 7) % img.height)
        g.color = Color.DARK_GRAY
        text.forEachIndexed { i, c ->
            val glyph = glyphs[c - '0']
            for (y in 0 until 5) for (x in 0 until 3) if (glyph[y * 3 + x] == '1')
                g.fillRect(scale + (i * 4 + x) * scale, scale + y * scale + (if (i % 2 == 0) 0 else scale / 2), scale, scale)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    /** One tone per digit (440 Hz + 110 Hz per unit), 8 kHz 8-bit mono WAV. */
    private fun audio(text: String): ByteArray {
        val rate = 8000
        val pcm = ByteArrayOutputStream()
        for (c in text) {
            val f = 440.0 + 110 * (c - '0')
            for (i in 0 until rate / 4) pcm.write((128 + 100 * Math.sin(2 * Math.PI * f * i / rate)).toInt())
            for (i in 0 until rate / 10) pcm.write(128)
        }
        val data = pcm.toByteArray()
        val out = ByteArrayOutputStream()
        fun int(v: Int) { for (k in 0 until 4) out.write((v shr (8 * k)) and 0xff) }
        fun short(v: Int) { out.write(v and 0xff); out.write((v shr 8) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + data.size); out.write("WAVEfmt ".toByteArray())
        int(16); short(1); short(1); int(rate); int(rate); short(1); short(8)
        out.write("data".toByteArray()); int(data.size); out.write(data)
        return out.toByteArray()
    }
}
