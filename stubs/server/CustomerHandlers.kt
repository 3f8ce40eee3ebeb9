// Test-side ride backend replacement (see BackendServer.kt): accounts (sign in/up, passwords, phone
// validation, profile, favorites) and the territory calls (parameters, zones, stops, in-app notifications).
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

class CustomerHandlers(private val s: BackendServer) {

    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private fun newToken(a: Account): String = BackendServer.randomHex(20).also { s.tokens[it] = a }

    private fun findByLogin(key: String, value: String, driver: Boolean) = s.accounts.firstOrNull {
        it.isDriver == driver && (if (key == "phone_number") it.phone == value else it.email.equals(value, true))
    }

    fun signin(r: Req): JSONObject {
        val key = if (r.str("phone_number") != null) "phone_number" else "email"
        val id = r.need(key)
        val password = r.need("password")
        val a = findByLogin(key, id, r.isDriverGroup)
        if (a == null || a.password != password)
            throw ApiError(400, "Wrong $key or password.", 400, mapOf("password" to "Wrong $key or password."))
        return JSONObject().put("token", newToken(a))
    }

    private fun checkPassword(password: String, confirmation: String?, key: String, confirmationKey: String) {
        if (password.length < 8) throw ApiError(400, "The password needs at least 8 characters.", 400, mapOf(key to "At least 8 characters."))
        if (confirmation != null && confirmation != password)
            throw ApiError(400, "The passwords don't match.", 400, mapOf(confirmationKey to "The passwords don't match."))
    }

    private fun checkEmail(email: String, except: Account? = null) {
        if (!emailRegex.matches(email)) throw ApiError(400, "Invalid email address.", 400, mapOf("email" to "Enter a valid email address."))
        if (s.accounts.any { it !== except && !it.isDriver && it.email.equals(email, true) })
            throw ApiError(400, "An account already exists with this email.", 400, mapOf("email" to "An account already exists with this email."))
    }

    fun signup(r: Req): JSONObject {
        val errors = linkedMapOf<String, String>()
        for (k in listOf("first_name", "last_name", "email", "password")) if (r.str(k) == null) errors[k] = "This field is required."
        if (errors.isNotEmpty()) throw ApiError(400, "Some fields are missing.", 400, errors)
        val first = r.need("first_name"); val last = r.need("last_name"); val email = r.need("email")
        val phone = r.str("phone_number") ?: ""
        val expected = MessageDigest.getInstance("SHA-256").digest(("ralbetia" + first + last + phone + email).toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (r.str("validation_code") != expected) throw ApiError(400, "The request could not be validated.", 403)
        val captcha = r.obj("captcha")
        if (captcha != null || s.data.getJSONObject("parameters").getJSONObject("signup").optBoolean("captcha_required")) {
            val id = captcha?.optString("id") ?: ""
            val answer = s.captchas.remove(id)
            if (answer == null || !answer.equals(captcha?.optString("answer")?.trim(), true))
                throw ApiError(400, "The captcha answer is wrong.", 400, mapOf("captcha" to "Wrong answer."))
        }
        checkEmail(email)
        checkPassword(r.need("password"), r.str("password_confirmation") ?: "", "password", "confirmation_password")
        val a = Account(s.newId(), email, r.need("password"), first, last, phone, territory = s.defaultTerritoryKey(r))
        a.optIn = r.bool("opt_in_market") ?: false
        a.passportId = r.obj("custom_fields")?.optString("passport_id")
        if (phone.isNotEmpty()) a.phoneCode = phone to BackendServer.randomDigits(4) // the text message sent at signup
        s.accounts += a
        return JSONObject().put("token", newToken(a))
    }

    /** An account with a first name only; its token is both the answer and the code to come back with. */
    fun quickSignup(r: Req): JSONObject {
        val a = Account(s.newId(), "", "", r.need("first_name"), "", "", territory = s.defaultTerritoryKey(r))
        s.accounts += a
        val token = newToken(a)
        return JSONObject().put("token", token).put("validation_code", token)
    }

    fun resetPasswordEmail(r: Req): JSONObject {
        val email = r.need("email")
        val a = s.accounts.firstOrNull { it.email.equals(email, true) }
            ?: throw ApiError(400, "No account is known with this email.", 400, mapOf("email" to "No account is known with this email."))
        s.resetTokens[BackendServer.randomHex(16)] = a
        return JSONObject().put("message", "An email to reset your password has been sent to $email.")
    }

    fun resetPassword(r: Req): JSONObject {
        val token = r.need("token")
        val a = s.resetTokens[token] ?: throw ApiError(400, "This link is invalid or has expired.", 400, mapOf("token" to "This link is invalid or has expired."))
        val password = r.need("password")
        checkPassword(password, r.str("password_confirmation") ?: "", "password", "confirmation_password")
        a.password = password
        s.resetTokens.entries.removeAll { it.value === a }
        return JSONObject().put("message", "Your password has been changed.")
    }

    fun updatePassword(r: Req): JSONObject {
        val a = r.user
        if (r.need("current_password") != a.password)
            throw ApiError(400, "The current password is wrong.", 400, mapOf("password" to "The current password is wrong."))
        val password = r.need("new_password")
        checkPassword(password, r.str("new_password_confirmation") ?: "", "new_password_confirmation", "confirmation_password")
        a.password = password
        return JSONObject().put("message", "Your password has been changed.")
    }

    fun phoneCode(r: Req): JSONObject {
        val a = r.user
        val phone = r.need("phone_number")
        if (!Regex("^\\+?[0-9 ]{6,20}$").matches(phone))
            throw ApiError(400, "Invalid phone number.", 400, mapOf("phone_number" to "Invalid phone number."))
        a.phoneCode = phone to BackendServer.randomDigits(4)
        return JSONObject().put("message", "A code has been sent to $phone.").put("phone_number", phone)
    }

    fun validatePhone(r: Req): JSONObject {
        val a = r.user
        val phone = r.need("phone_number")
        val pending = a.phoneCode
        if (pending == null || pending.first != phone || pending.second != r.need("validation_code"))
            throw ApiError(400, "The code is wrong.", 400, mapOf("validation_code" to "The code is wrong."))
        a.phone = phone; a.phoneValidated = true; a.phoneCode = null
        return JSONObject().put("token", r.token).put("message", "Your phone number is validated.").put("phone_number", phone)
    }

    fun favoritesJson(a: Account): JSONObject = JSONObject().put("id", a.id).put("home", a.home ?: JSONObject.NULL).put("office", a.office ?: JSONObject.NULL)

    fun customerJson(a: Account): JSONObject = JSONObject().put("id", a.id).put("customer_id", a.id)
        .put("email", a.email).put("first_name", a.firstName).put("last_name", a.lastName).put("phone_number", a.phone)
        .put("is_phone_validated", a.phoneValidated).put("opt_in_market", a.optIn).put("territory_key", a.territory ?: JSONObject.NULL)
        .put("favorites", favoritesJson(a))
        .put("last_reservation_to_rate", s.booking.lastToRate(a)?.let { s.booking.bookingJson(it) } ?: JSONObject.NULL)

    fun profile(r: Req): JSONObject {
        val a = r.customer
        r.territory?.takeIf { s.territory(it) != null }?.let { a.territory = it }
        // The server's popup (PPopup) is read from the answer's top level.
        val popup = s.data.optJSONObject("popup") ?: JSONObject()
        return JSONObject(popup.toString()).put("customer", customerJson(a)).put("favorites", favoritesJson(a))
            .put("territories", JSONArray(s.territories().map { s.publicTerritory(it) }))
            .put("available_discount_profiles", s.payment.discountProfiles(a.territory))
            .put("sponsor_code", JSONObject().put("id", a.id).put("name", "FRIEND${a.id}").put("promo_type", "SUBTRACTION")
                .put("amount", s.territory(a.territory)?.getJSONObject("payment_features")?.getJSONObject("referral")?.optInt("sponsor_balance") ?: 0))
    }

    fun updateProfile(r: Req): JSONObject {
        val a = r.user
        r.str("email")?.let { if (!it.equals(a.email, true)) checkEmail(it, a); a.email = it }
        r.str("first_name")?.let { a.firstName = it }
        r.str("last_name")?.let { a.lastName = it }
        r.bool("opt_in_market")?.let { a.optIn = it }
        return if (a.isDriver) JSONObject().put("driver", s.driver.driverJson(a)) else JSONObject().put("customer", customerJson(a))
    }

    fun deleteAccount(r: Req): JSONObject {
        val a = r.customer
        s.accounts.remove(a)
        s.tokens.entries.removeAll { it.value === a }
        s.booking.forget(a)
        return JSONObject().put("message", "Your account has been deleted.")
    }

    /** A favorite's position: its own coordinates (a stop), or those of its place (an address the address search found). */
    private fun position(json: JSONObject?): JSONObject? = json?.let {
        val place = if (!it.isNull("latitude") && !it.isNull("longitude")) null else s.geo.findPlace(it.optString("place_id"))
            ?: throw ApiError(400, "A favorite needs a position.", 400, mapOf("position" to "Latitude and longitude are required."))
        JSONObject().put("address", it.optString("address")).put("latitude", place?.getDouble("lat") ?: it.getDouble("latitude"))
            .put("longitude", place?.getDouble("lng") ?: it.getDouble("longitude")).put("place_id", it.opt("place_id") ?: JSONObject.NULL)
    }

    fun setFavorite(r: Req): JSONObject {
        val a = r.customer
        val home = position(r.obj("home")) // both checked before either is stored
        val office = position(r.obj("office"))
        home?.let { a.home = it }
        office?.let { a.office = it }
        return favoritesJson(a).put("message", "Your favorites are saved.")
    }

    fun getFavorite(r: Req): JSONObject = favoritesJson(r.customer)

    fun parameters(r: Req): JSONObject = JSONObject(s.data.getJSONObject("parameters").toString())
        .put("territories", JSONArray(s.territories().map { s.publicTerritory(it) }))

    fun territoryParameters(r: Req, key: String?): JSONObject =
        s.publicTerritory(s.territory(key) ?: throw ApiError(404, "Unknown territory ${key ?: ""}.", 404))

    private fun zones(r: Req) = s.data.getJSONArray("zones").objects().filter { it.getString("territory") == s.defaultTerritoryKey(r) }

    /** The service zones told as a popup. */
    fun serviceZones(r: Req): JSONObject {
        val t = s.territory(s.defaultTerritoryKey(r))!!
        return JSONObject().put("id", t.getString("territory_key").hashCode() and 0xffff)
            .put("title", t.getJSONObject("geography").getString("area_name"))
            .put("message", "Service zones: " + zones(r).joinToString(", ") { it.getString("name") })
    }

    fun zonesPolygons(r: Req): JSONObject = JSONObject().put("zones", JSONArray(zones(r).map {
        JSONObject().put("id", it.getInt("id")).put("name", it.getString("name")).put("type", it.getString("type"))
            .put("coordinates", it.getJSONArray("coordinates"))
    }))

    fun searchNodes(r: Req): JSONObject {
        val t = s.defaultTerritoryKey(r)
        val words = (r.str("search") ?: "").lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        var found = s.nodes().filter { n -> n.getString("territory") == t &&
            words.all { w -> (n.getString("name") + " " + n.getString("address")).lowercase().contains(w) } }
        // Nearest first to the origin (or destination) address when one is given and known.
        (r.str("origin_address") ?: r.str("destination_address"))?.let { s.geo.findAddress(it) }?.let { a ->
            found = found.sortedBy { meters(a.getDouble("lat"), a.getDouble("lng"), it.getDouble("lat"), it.getDouble("lng")) }
        }
        r.int("limit")?.let { found = found.take(it) }
        return JSONObject().put("nodes", JSONArray(found.map { s.nodeJson(it) }))
    }

    fun notifications(r: Req): JSONObject {
        val now = System.currentTimeMillis()
        val t = s.defaultTerritoryKey(r)
        return JSONObject().put("notifications", JSONArray(s.data.getJSONArray("notifications").objects().filter {
            it.getString("territory") == t && BackendServer.parseDate(it.getString("start_date")) <= now &&
                now <= BackendServer.parseDate(it.getString("end_date"))
        }.map { JSONObject(it.toString()).apply { remove("territory") } }))
    }
}
