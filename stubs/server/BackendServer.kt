// Test-side replacement of the ride backend and of the outside web APIs (Google Maps web services,
// OSRM routing, captcha), on the JDK's built-in HttpServer: routing, request reading, errors, the
// in-memory state and the data file (stubs/server/backend-data.json). Never shipped in the app.
// Start it with BackendServer.start(); point the app at .url (ride backend) and at .googleBaseUrl,
// .osrmBaseUrl, .captchaBaseUrl (outside APIs); stop() at the end.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

/** An error answered in the form PRestError reads: {"detail": {message, code, fields}, <field>: [text]}. */
class ApiError(val status: Int, message: String, val code: Int = status, val fields: Map<String, String> = emptyMap()) :
    Exception(message)

/** Raw bytes answered as they are (captcha audio). */
class Raw(val bytes: ByteArray, val contentType: String)

class Account(
    val id: Int, var email: String, var password: String, var firstName: String, var lastName: String,
    var phone: String, val isDriver: Boolean = false, var territory: String? = null
) {
    var optIn = false
    var passportId: String? = null // the signup's custom field, when the parameters ask for it
    var phoneValidated = false
    var home: JSONObject? = null
    var office: JSONObject? = null
    var credit = 0.0
    var phoneCode: Pair<String, String>? = null // phone number, code
    val cards = mutableListOf<JSONObject>()
    var driver: JSONObject? = null // the driver's data entry
}

/** An OAuth2 client-credentials token: refused once expired; the calls it authorized are counted. */
class ClientToken(val expiresMs: Long) { var calls = 0 }

class Req(val server: BackendServer, val method: String, val path: String, val params: JSONObject, val token: String?) {
    val territory: String? get() = str("territory")
    val isDriverGroup get() = str("user_group") == "driver"

    fun str(key: String): String? = if (params.isNull(key)) null else params.get(key).toString().takeIf { it.isNotEmpty() }
    fun int(key: String): Int? = str(key)?.let { it.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "$key is not a number", fields = mapOf(key to "A number is expected.")) }
    fun dbl(key: String): Double? = str(key)?.let { it.toDoubleOrNull() ?: throw ApiError(400, "$key is not a number", fields = mapOf(key to "A number is expected.")) }
    fun bool(key: String): Boolean? = str(key)?.let { it == "true" || it == "1" || it == "True" }
    fun need(key: String): String = str(key) ?: throw ApiError(400, "The field $key is required.", fields = mapOf(key to "This field is required."))
    fun needInt(key: String): Int = int(key) ?: throw ApiError(400, "The field $key is required.", fields = mapOf(key to "This field is required."))

    /** A nested object, sent either as JSON or as its text (query or form), Gson's wrapping undone. */
    fun obj(key: String): JSONObject? = when (val v = if (params.isNull(key)) null else params.get(key)) {
        null -> null
        is JSONObject -> v
        else -> v.toString().trim().takeIf { it.startsWith("{") }?.let { JSONObject(it) }
    }?.let { it.optJSONObject("nameValuePairs") ?: it }

    fun arr(key: String): JSONArray? = when (val v = if (params.isNull(key)) null else params.get(key)) {
        null -> null
        is JSONArray -> v
        else -> v.toString().trim().takeIf { it.startsWith("[") }?.let { JSONArray(it) }
    }

    val userOrNull: Account? get() = token?.let { server.tokens[it] }
    val user: Account get() = userOrNull ?: throw ApiError(401, "Invalid token.", 401)
    val customer: Account get() = user.also { if (it.isDriver) throw ApiError(403, "Customers only.", 403) }
    val driver: Account get() = user.also { if (!it.isDriver) throw ApiError(403, "Drivers only.", 403) }
}

class BackendServer private constructor(val data: JSONObject) {

    companion object {
        /** Starts a server on 127.0.0.1 on a free port, with the data file found from the working directory up. */
        fun start(dataFile: File = findDataFile()): BackendServer = BackendServer(JSONObject(dataFile.readText())).also { it.open() }

        fun findDataFile(): File {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/server/backend-data.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            throw IllegalStateException("stubs/server/backend-data.json not found from " + System.getProperty("user.dir"))
        }

        private val random = SecureRandom()
        fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        fun randomDigits(n: Int): String = (1..n).map { random.nextInt(10) }.joinToString("")

        /** Local time with its offset, "+00:00" rather than "Z", as the SDK's date readers take it. */
        fun iso(ms: Long): String = java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault())
            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"))
        fun parseDate(text: String): Long {
            for (f in listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"))
                try { return SimpleDateFormat(f).apply { isLenient = false }.parse(text)!!.time } catch (e: Exception) {}
            throw ApiError(400, "Invalid date: $text", fields = mapOf("datetime" to "Invalid date."))
        }
    }

    private lateinit var http: HttpServer
    /** Base URL of the ride backend (the app's server setting): <url>/api/v1.7/..., <url>/api/..., <url>/api/oauth2/token/. */
    lateinit var url: String
        private set
    /** Base URLs of the outside APIs' stand-ins: they replace the code's hosts + root paths. */
    val googleBaseUrl get() = "$url/maps/api/"
    val osrmBaseUrl get() = "$url/osrm/"
    val captchaBaseUrl get() = "$url/captcha/api/v1.0/"

    /** The billing stand-in: card charges answer unpaid unless a test sets this. */
    @Volatile var chargesPaid = false

    // ---- state, guarded by `this` ----
    val accounts = mutableListOf<Account>()
    val tokens = HashMap<String, Account>()
    val clientTokens = HashMap<String, ClientToken>()
    val resetTokens = HashMap<String, Account>()
    val captchas = HashMap<String, String>()
    private var nextId = 1000
    fun newId() = ++nextId

    val customer = CustomerHandlers(this)
    val booking = BookingHandlers(this)
    val payment = PaymentHandlers(this)
    val driver = DriverHandlers(this)
    val geo = GeoHandlers(this)

    // ---- test helpers (read what a mail or a text message would carry) ----
    @Synchronized fun captchaAnswer(id: String): String? = captchas[id]
    @Synchronized fun resetTokenFor(email: String): String? = resetTokens.entries.lastOrNull { it.value.email.equals(email, true) }?.key
    @Synchronized fun phoneCodeFor(phone: String): String? = accounts.firstOrNull { it.phoneCode?.first == phone }?.phoneCode?.second

    private fun open() {
        for (d in data.getJSONArray("drivers").objects()) {
            accounts += Account(newId(), d.getString("email"), d.getString("password"), d.getString("first_name"),
                d.getString("last_name"), d.getString("phone_number"), isDriver = true, territory = d.getString("territory"))
                .also { it.driver = d; it.phoneValidated = true }
        }
        driver.planServices()
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        http.createContext("/") { ex -> serve(ex) }
        http.start()
        url = "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    // ---- data ----
    fun territories(): List<JSONObject> = data.getJSONArray("territories").objects()
    fun territory(key: String?): JSONObject? = territories().firstOrNull { it.getString("territory_key") == key }
    fun service(territoryKey: String?): JSONObject = (territory(territoryKey) ?: territories().first()).getJSONObject("service")
    /** A territory as the app reads it: without the server-only service block. */
    fun publicTerritory(t: JSONObject): JSONObject = JSONObject(t.toString()).apply { remove("service") }
    fun defaultTerritoryKey(req: Req): String =
        req.territory?.takeIf { territory(it) != null } ?: req.userOrNull?.territory ?: territories().first().getString("territory_key")
    fun nodes(): List<JSONObject> = data.getJSONArray("nodes").objects()
    fun node(id: Int): JSONObject? = nodes().firstOrNull { it.getInt("id") == id }
    fun nodeJson(n: JSONObject): JSONObject = JSONObject().put("id", n.getInt("id")).put("name", n.getString("name"))
        .put("address", n.getString("address"))
        .put("position", JSONObject().put("latitude", n.getDouble("lat")).put("longitude", n.getDouble("lng")).put("address", n.getString("address")))

    // ---- HTTP ----
    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val params = JSONObject()
            ex.requestURI.rawQuery?.let { readPairs(it, path.startsWith("/maps/api/"), params) } // Google's queries: URLEncoder's, '+' a space
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (body.isNotBlank()) {
                val trimmed = body.trim()
                if (trimmed.startsWith("{")) JSONObject(trimmed).let { b -> b.keys().forEach { params.put(it, b.get(it)) } }
                else if (type.contains("json") && trimmed.startsWith("[")) params.put("body", JSONArray(trimmed))
                else readPairs(trimmed, true, params)
            }
            val token = ex.requestHeaders.getFirst("Authorization")?.trim()?.split(Regex("\\s+"))?.getOrNull(1)
            val req = Req(this, ex.requestMethod.uppercase(), path, params, token)
            val result = synchronized(this) { checkClientToken(token); route(req) }
            when (result) {
                is Raw -> answer(ex, 200, result.bytes, result.contentType)
                else -> answer(ex, 200, result.toString().toByteArray(), "application/json; charset=utf-8")
            }
        } catch (e: ApiError) {
            val detail = JSONObject().put("message", e.message).put("code", e.code)
            val body = JSONObject().put("detail", detail)
            if (e.fields.isNotEmpty()) {
                val fields = JSONObject()
                e.fields.forEach { (k, v) -> fields.put(k, JSONArray().put(v)); body.put(k, JSONArray().put(v)) }
                detail.put("fields", fields)
            }
            answer(ex, e.status, body.toString().toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            answer(ex, 500, JSONObject().put("detail", JSONObject().put("message", e.toString()).put("code", 500)).toString().toByteArray(), "application/json")
        } finally {
            ex.close()
        }
    }

    private fun checkClientToken(token: String?) {
        val c = clientTokens[token] ?: return
        if (System.currentTimeMillis() >= c.expiresMs) throw ApiError(401, "The token has expired.", 401)
        c.calls++
    }

    private fun answer(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    /** The backend's query strings are percent-decoded only ('+' stays, as the SDK sends its values raw); form-encoded ones fully. */
    private fun readPairs(text: String, form: Boolean, into: JSONObject) {
        for (pair in text.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = if (i < 0) pair else pair.substring(0, i)
            val v = if (i < 0) "" else pair.substring(i + 1)
            fun dec(s: String) = URLDecoder.decode(if (form) s else s.replace("+", "%2B"), "UTF-8")
            into.put(dec(k), dec(v))
        }
    }

    private fun route(r: Req): Any {
        val p = r.path
        return when {
            p.startsWith("/api/v1.7/") -> v1(r, p.removePrefix("/api/v1.7/").trimEnd('/'))
            p == "/api/oauth2/token/" || p == "/api/oauth2/token" -> payment.oauthToken(r)
            p.startsWith("/api/") -> v2(r, p.removePrefix("/api/").trimEnd('/'))
            p.startsWith("/maps/api/") -> geo.google(r, p.removePrefix("/maps/api/"))
            p.startsWith("/osrm/") -> geo.osrm(r, p.removePrefix("/osrm/"))
            p.startsWith("/captcha/api/v1.0/") -> geo.captcha(r, p.removePrefix("/captcha/api/v1.0/"))
            else -> throw ApiError(404, "Not found: $p", 404)
        }
    }

    private fun v1(r: Req, fn: String): Any {
        val parts = fn.split("/")
        val c = customer; val b = booking; val pay = payment; val d = driver
        return when {
            parts[0] == "get-territory-parameters" -> c.territoryParameters(r, parts.getOrNull(1))
            parts.size == 2 && parts[0].toIntOrNull() != null -> when (parts[1]) {
                "change-booking-search" -> b.changeSearch(r, parts[0].toInt())
                "change-booking-seats" -> b.changeSeats(r, parts[0].toInt())
                "change-booking-validate" -> b.changeValidate(r, parts[0].toInt())
                else -> throw ApiError(404, "Unknown function $fn", 404)
            }
            fn.startsWith("payment/stripe/") || fn.startsWith("payment/payline/") || fn.startsWith("payment/PAYZONE/") -> pay.provider(r, fn)
            else -> when (fn) {
                "signin" -> c.signin(r)
                "signup" -> c.signup(r)
                "quick-signup" -> c.quickSignup(r)
                "reset-user-password-email" -> c.resetPasswordEmail(r)
                "reset-user-password" -> c.resetPassword(r)
                "update-user-password" -> c.updatePassword(r)
                "get-phone-number-validation-code" -> c.phoneCode(r)
                "validate-phone-number" -> c.validatePhone(r)
                "get-customer-profile" -> c.profile(r)
                "update-user-profile" -> c.updateProfile(r)
                "delete-customer-account" -> c.deleteAccount(r)
                "set-favorite" -> c.setFavorite(r)
                "get-favorite" -> c.getFavorite(r)
                "get-parameters" -> c.parameters(r)
                "get-service-zones" -> c.serviceZones(r)
                "get-zones-polygons" -> c.zonesPolygons(r)
                "search-nodes" -> c.searchNodes(r)
                "get-current-inapp-notifications" -> c.notifications(r)
                "get-rides-multinode" -> b.ridesMultinode(r)
                "get-rides" -> b.rides(r)
                "get-search-request" -> b.searchRequest(r)
                "validate-booking" -> b.validate(r)
                "get-customer-last-bookings" -> b.lastBookings(r)
                "get-customer-next-reservations" -> b.list(r, "next")
                "get-customer-past-reservations" -> b.list(r, "past")
                "get-customer-cancelled-reservations" -> b.list(r, "cancelled")
                "get-current-reservation-infos", "get-booking-last-update" -> b.currentInfo(r)
                "rate-past-reservation" -> b.rate(r)
                "cancel-reservation" -> b.cancel(r)
                "get-cancellation-reasons" -> JSONObject().put("cancellation_reasons", data.getJSONArray("cancellation_reasons"))
                "comment-cancelled-reservation" -> b.commentCancelled(r)
                "vote-for-bus-line" -> b.vote(r)
                "payment/get-credit-balance" -> JSONObject().put("credit_balance", r.customer.credit)
                "get-credit-purchase-conditions" -> pay.creditConditions(r)
                "purchase-credit" -> pay.purchaseCredit(r)
                "check-promo-code" -> pay.checkPromo(r)
                "get-applicable-discount-profiles-for-customer-proposition" -> pay.applicableDiscounts(r)
                "get-customer-proposition-price" -> pay.propositionPrice(r)
                "add-credit-card" -> pay.addCard(r)
                "delete-credit-card" -> pay.deleteCard(r, r.needInt("credit_card_id"))
                "set-default-credit-card" -> pay.setDefaultCard(r, r.needInt("credit_card_id"))
                "initialize" -> pay.payzoneInitialize(r)
                "get-driver-profile" -> JSONObject().put("driver", d.driverJson(r.driver))
                "start-driver-service" -> d.start(r)
                "get-current-driver-service" -> d.current(r)
                "get-driver-next-services" -> d.list(r, "next")
                "get-driver-past-services" -> d.list(r, "past")
                "get-driver-cancelled-services" -> d.list(r, "cancelled")
                "get-driver-service-places" -> d.servicePlaces(r)
                "sync-driver-places" -> d.sync(r)
                "driver-insertion-passenger" -> d.insertPassenger(r)
                "confirm-driver-deviation" -> d.confirmDeviation(r)
                "update-driver-location" -> d.updateLocation(r)
                "permanence-contact" -> JSONObject().put("permanence_phone", service(r.user.territory ?: r.territory).getString("permanence_phone"))
                else -> throw ApiError(404, "Unknown function $fn", 404)
            }
        }
    }

    private fun v2(r: Req, path: String): Any {
        val m = Regex("customers/(\\d+)/bookings/(\\d+)").matchEntire(path)
        return when {
            path == "fixed-lines/search-trips" -> JSONObject().put("data", JSONArray()) // no fixed line in the data
            m != null && r.method == "PATCH" -> booking.patchComment(r, m.groupValues[1].toInt(), m.groupValues[2].toInt())
            else -> throw ApiError(404, "Not found: $path", 404)
        }
    }
}

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** Distance in meters between two points. */
fun meters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6371000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 2 * r * Math.asin(Math.sqrt(a))
}

/** Runs the replacement alone, for checks by hand: prints its URL and serves until the process ends. */
fun main() {
    println(BackendServer.start().url)
    Thread.currentThread().join()
}
