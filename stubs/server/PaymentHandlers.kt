// Test-side ride backend replacement (see BackendServer.kt): prices with discount profiles and promo
// codes, credits, cards, the Payline/Payzone/Stripe paths and the OAuth2 client token. Billing is a
// plain stand-in: a card charge answers unpaid (402) unless the test sets BackendServer.chargesPaid.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class Price(val initial: Double, val final: Double, val discounts: JSONArray)

class PaymentHandlers(private val s: BackendServer) {
    val promoUses = HashMap<String, Int>()
    private val intents = HashMap<String, Int>() // stripe payment intent id -> amount
    private val setupIntents = HashSet<String>()
    private val payzoneTokens = HashMap<String, Double>()
    private val pricedDiscounts = HashMap<Int, JSONArray?>() // proposition id -> the discounts it was last priced with

    private fun round(v: Double) = Math.round(v * 100) / 100.0

    // ---------------------------------------------------------------- prices
    private fun profiles(territory: String) = s.data.getJSONArray("discount_profiles").objects().filter { it.getString("territory") == territory }
    private fun profileJson(p: JSONObject) = JSONObject(p.toString()).apply { remove("territory"); put("discount_type", remove("reduction_type")) }
    fun discountProfiles(territory: String?) = JSONArray(profiles(territory ?: "").map { profileJson(it) })

    fun price(prop: Prop, seats: Int, discountInfo: JSONArray?, promo: JSONObject?): Price {
        val unit = prop.unitPrice
        val discounts = JSONArray()
        var total = unit * seats
        var passengers = 0
        for (info in discountInfo?.objects() ?: emptyList()) {
            val profileId = info.optInt("discount_profile_id", info.optJSONObject("discount_profile")?.optInt("id") ?: -1)
            val profile = profiles(prop.territory).firstOrNull { it.getInt("id") == profileId }
                ?: throw ApiError(400, "Unknown discount profile.", 400, mapOf("discount_info" to "Unknown discount profile."))
            val n = info.optInt("passengers_number", 1)
            passengers += n
            if (passengers > seats) throw ApiError(400, "More discounts than passengers.", 400, mapOf("discount_info" to "More discounts than passengers."))
            val percentage = profile.getString("reduction_type") == "PERCENTAGE"
            val unitDiscount = round(if (percentage) unit * profile.getDouble("value") / 100 else Math.min(unit, profile.getDouble("value")))
            total -= unitDiscount * n
            discounts.put(JSONObject().put("id", discounts.length() + 1).put("discount_profile", profileJson(profile)).put("passengers_number", n)
                .put("discount_value", profile.getDouble("value")).put("percentage_discount", if (percentage) profile.getDouble("value") else 100 * unitDiscount / unit)
                .put("unit_discount", unitDiscount).put("unit_discounted_price", round(unit - unitDiscount))
                .put("total_discount", round(unitDiscount * n)).put("discounted_price", round((unit - unitDiscount) * n)))
        }
        promo?.let {
            val amount = it.getDouble("amount")
            total -= if (it.getString("promo_type") == "PERCENTAGE") total * amount / 100 else Math.min(total, amount)
        }
        return Price(round(unit * seats), round(Math.max(0.0, total)), discounts)
    }

    fun promo(code: String, a: Account): JSONObject {
        val p = s.data.getJSONArray("promo_codes").objects().firstOrNull { it.getString("code").equals(code.trim(), true) }
            ?: throw ApiError(400, "This promo code is unknown.", 750, mapOf("promo_code" to "Unknown promo code."))
        if ((promoUses[p.getString("code") + "/" + a.id] ?: 0) >= p.getInt("max_uses"))
            throw ApiError(400, "This promo code has been used already.", 751, mapOf("promo_code" to "Already used."))
        return p
    }

    fun promoJson(p: JSONObject) = JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
        .put("promo_type", p.getString("promo_type")).put("amount", p.getDouble("amount"))

    private fun prop(r: Req) = s.booking.props[r.needInt("customer_proposition_id")] ?: throw ApiError(404, "Unknown proposition.", 404)

    fun checkPromo(r: Req): JSONObject {
        val p = prop(r)
        val promo = promo(r.need("promo_code"), r.customer)
        val price = price(p, p.seats, pricedDiscounts[p.id], promo)
        return JSONObject().put("value_left", price.final).put("reduced_price", price.final)
            .put("message", "The code ${promo.getString("name")} is applied.")
    }

    fun applicableDiscounts(r: Req): JSONObject {
        r.customer
        val result = JSONObject()
        profiles(prop(r).territory).forEach { result.put(it.getString("name"), JSONArray().put(profileJson(it))) }
        return result
    }

    fun propositionPrice(r: Req): JSONObject {
        val p = prop(r)
        val price = price(p, p.seats, r.arr("discount_info"), null)
        pricedDiscounts[p.id] = r.arr("discount_info")
        return JSONObject().put("final_price", price.final).put("initial_price", price.initial).put("discounts", price.discounts)
    }

    // ---------------------------------------------------------------- charges
    private fun cardLabel(card: JSONObject) = card.getString("brand") + " **** " + card.getString("last4")

    private fun bill(amount: Double) {
        if (!s.chargesPaid) throw ApiError(402, "The payment of %.2f was refused.".format(amount), 760)
    }

    /** Pays [amount] the way the request's payment says; answers the payment's mode and card, or an error. */
    fun charge(a: Account, payment: JSONObject?, amount: Double, allowOthers: Boolean): JSONObject {
        val method = payment?.optString("method")?.lowercase() ?: throw ApiError(400, "The payment is missing.", 400, mapOf("payment" to "This field is required."))
        val data = payment.optJSONObject("data") ?: payment.optString("data").takeIf { it.startsWith("{") }?.let { JSONObject(it) } ?: JSONObject()
        val result = JSONObject().put("used_credit_card", "").put("paid", true)
        if (amount <= 0.0 && allowOthers) return result.put("mode", "ZERO")
        when (method) {
            "free" -> throw ApiError(400, "This ride is not free.", 753)
            "credit" -> {
                if (!allowOthers) throw ApiError(400, "Credits can't buy credits.", 400)
                if (a.credit < amount) throw ApiError(400, "Your credit balance is too low.", 752)
                a.credit = round(a.credit - amount); result.put("mode", "CREDIT")
            }
            "onboard" -> { if (!allowOthers) throw ApiError(400, "Credits are paid online.", 400); result.put("mode", "ONBOARD").put("paid", false) }
            "payline" -> {
                val card = if (data.has("wallet_card_id")) a.cards.firstOrNull { it.getInt("id") == data.optInt("wallet_card_id") }
                    ?: throw ApiError(400, "Unknown card.", 400, mapOf("wallet_card_id" to "Unknown card."))
                else newCard(a, data.optJSONObject("credit_card") ?: throw ApiError(400, "A card is needed.", 400), data.optBoolean("save_credit_card"))
                bill(amount); result.put("mode", "CB").put("used_credit_card", cardLabel(card))
            }
            "payzone" -> {
                val session = data.optString("customerToken")
                if (session !in payzoneTokens) throw ApiError(400, "Unknown payment session.", 400)
                bill(amount); payzoneTokens.remove(session); result.put("mode", "CB")
            }
            "stripe" -> {
                val intent = data.optString("payment_intent_id")
                // A Stripe payment intent is for one fixed amount. Here the id is only checked to
                // exist, and the amount stored when it was created is never compared with
                // [amount].
                if (intent !in intents) throw ApiError(400, "Unknown payment intent.", 400)
                bill(amount); intents.remove(intent); result.put("mode", "CB")
            }
            else -> throw ApiError(400, "Unknown payment method $method.", 400, mapOf("payment" to "Unknown method."))
        }
        return result
    }

    fun refund(b: Booking) {
        if (b.payment.optString("mode") == "CREDIT") b.account.credit = round(b.account.credit + b.payment.getDouble("amount"))
        b.payment.put("refunded", b.payment.optBoolean("paid"))
    }

    /** A change of ride or seats: the price is computed again, credits move by the difference, a card pays a rise. */
    fun reprice(b: Booking, prop: Prop, seats: Int) {
        val price = price(Prop(prop.id, prop.searchId, prop.territory, prop.rideId, prop.dep, prop.dest, prop.pickupMs, prop.dropoffMs, prop.unitPrice, seats),
            seats, b.discountInfo?.takeIf { it.objects().sumOf { i -> i.optInt("passengers_number", 1) } <= seats }, b.promo)
        val delta = round(price.final - b.payment.getDouble("amount"))
        when (b.payment.optString("mode")) {
            "CREDIT" -> { if (b.account.credit < delta) throw ApiError(400, "Your credit balance is too low.", 752); b.account.credit = round(b.account.credit - delta) }
            "CB" -> if (delta > 0) bill(delta)
        }
        b.payment.put("initial_amount", price.initial).put("amount", price.final).put("payment_discount_values", price.discounts)
    }

    // ---------------------------------------------------------------- credits
    fun creditConditions(r: Req): JSONObject = JSONObject(s.data.getJSONObject("credit_rules").toString())

    fun purchaseCredit(r: Req): JSONObject {
        val a = r.customer
        val amount = r.dbl("credit_amount") ?: throw ApiError(400, "The amount is missing.", 400, mapOf("credit_amount" to "This field is required."))
        val price = r.dbl("credit_purchasing_price") ?: throw ApiError(400, "The price is missing.", 400, mapOf("credit_purchasing_price" to "This field is required."))
        s.data.getJSONObject("credit_rules").getJSONArray("rules").objects().firstOrNull {
            amount >= it.getDouble("min_credit_amount") && (it.isNull("max_credit_amount") || amount <= it.getDouble("max_credit_amount")) &&
                Math.abs(price - it.getDouble("credit_purchasing_price")) < 0.01
        } ?: throw ApiError(400, "No credit offer matches this amount and price.", 754)
        charge(a, r.obj("payment"), price, false)
        a.credit = round(a.credit + amount)
        return JSONObject().put("wallet", JSONObject().put("id", a.id).put("credit_balance", a.credit).put("credit_cards", JSONArray(a.cards)))
            .put("message", "%.0f credits have been added to your wallet.".format(amount))
    }

    // ---------------------------------------------------------------- cards
    private fun newCard(a: Account, c: JSONObject, save: Boolean): JSONObject {
        val number = c.optString("card_number").replace(" ", "")
        val expiry = c.optString("expiration_date").replace("/", "")
        if (!Regex("\\d{12,19}").matches(number) || number.reversed().mapIndexed { i, ch ->
                (ch - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 != 0)
            throw ApiError(400, "The card number is wrong.", 400, mapOf("card_number" to "The card number is wrong."))
        if (!Regex("\\d{4}").matches(expiry) || expiry.take(2).toInt() !in 1..12)
            throw ApiError(400, "The expiration date is wrong.", 400, mapOf("expiration_date" to "Expected MM/YY."))
        val month = expiry.take(2).toInt(); val year = 2000 + expiry.takeLast(2).toInt()
        val cal = Calendar.getInstance()
        if (year * 12 + month < cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) + 1)
            throw ApiError(400, "The card has expired.", 400, mapOf("expiration_date" to "The card has expired."))
        if (!Regex("\\d{3,4}").matches(c.optString("security_code")))
            throw ApiError(400, "The security code is wrong.", 400, mapOf("security_code" to "3 or 4 digits."))
        // The brand comes from the first digit only, which is coarser than the card networks'
        // ranges. Among numbers starting with 3, only 34 and 37 are American Express, while others
        // are JCB or Diners Club. Numbers starting with 6 also include Discover.
        val brand = when (number[0]) { '4' -> "visa"; '5', '2' -> "mastercard"; '3' -> "amex"; '6' -> "maestro"; else -> "unknown" }
        val card = JSONObject().put("id", s.newId()).put("brand", brand).put("last4", number.takeLast(4))
            .put("name", c.optString("name")).put("exp_month", month).put("exp_year", year)
            .put("default", a.cards.isEmpty()).put("expired", false)
        if (save) a.cards += card
        return card
    }

    fun addCard(r: Req): JSONObject {
        val a = r.customer
        newCard(a, r.params, true)
        return JSONObject().put("message", "Your card is saved.")
    }

    private fun card(a: Account, id: Int) = a.cards.firstOrNull { it.getInt("id") == id } ?: throw ApiError(404, "Unknown card.", 404)

    fun deleteCard(r: Req, id: Int): JSONObject {
        val a = r.customer
        val c = card(a, id)
        a.cards.remove(c)
        if (c.getBoolean("default")) a.cards.firstOrNull()?.put("default", true)
        return JSONObject().put("message", "Your card is deleted.")
    }

    fun setDefaultCard(r: Req, id: Int): JSONObject {
        val a = r.customer
        val c = card(a, id)
        a.cards.forEach { it.put("default", it === c) }
        return JSONObject().put("message", "Your default card is changed.")
    }

    fun payzoneInitialize(r: Req): JSONObject {
        r.customer
        val amount = r.dbl("amount") ?: throw ApiError(400, "The amount is missing.", 400, mapOf("amount" to "This field is required."))
        val token = "pz_" + BackendServer.randomHex(8)
        payzoneTokens[token] = amount
        return JSONObject().put("customerToken", token).put("url", "${s.url}/payzone/pay/$token")
    }

    /** payment/payline/..., payment/stripe/..., payment/PAYZONE/... */
    fun provider(r: Req, fn: String): Any {
        val a = r.customer
        val id = Regex(".*/user/payment-method/(\\d+)").matchEntire(fn)?.groupValues?.get(1)?.toInt()
        return when {
            fn.endsWith("/user/payment-methods") -> JSONArray(a.cards)
            id != null && r.method == "DELETE" -> deleteCard(r, id)
            id != null -> card(a, id)
            fn == "payment/stripe/user/set-default-payment-method" -> setDefaultCard(r, r.needInt("payment_method_id"))
            fn == "payment/stripe/create-payment-intent" -> {
                val pi = "pi_" + BackendServer.randomHex(8)
                intents[pi] = r.needInt("amount")
                JSONObject().put("id", pi).put("client_secret", pi + "_secret_" + BackendServer.randomHex(6))
            }
            fn == "payment/stripe/create-setup-intent" -> {
                val si = "seti_" + BackendServer.randomHex(8)
                setupIntents += si
                JSONObject().put("id", si).put("client_secret", si + "_secret_" + BackendServer.randomHex(6))
            }
            fn == "payment/stripe/confirm-setup-intent" -> {
                val si = r.need("setup_intent_id").substringBefore("_secret_")
                if (!setupIntents.remove(si)) throw ApiError(400, "Unknown setup intent.", 400)
                // A Stripe setup intent saves the card the customer entered. Confirming here
                // ignores that and saves Stripe's fixed test Visa number, expiring in December
                // three years ahead and named after the account's first name.
                newCard(a, JSONObject().put("card_number", "4242424242424242").put("expiration_date", "12" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 3))
                    .put("security_code", "123").put("name", a.firstName), true)
                JSONObject().put("message", "Your card is saved.")
            }
            fn == "payment/PAYZONE/initialize" -> payzoneInitialize(r)
            else -> throw ApiError(404, "Unknown function $fn", 404)
        }
    }

    // ---------------------------------------------------------------- OAuth2
    fun oauthToken(r: Req): JSONObject {
        if (r.str("grant_type") != "client_credentials") throw ApiError(400, "unsupported_grant_type", 400)
        val client = s.data.getJSONArray("oauth_clients").objects().firstOrNull {
            it.getString("client_id") == r.str("client_id") && it.getString("client_secret") == r.str("client_secret")
        } ?: throw ApiError(401, "invalid_client", 401)
        val token = BackendServer.randomHex(20)
        val expiresIn = client.optInt("expires_in", 3600)
        s.clientTokens[token] = ClientToken(System.currentTimeMillis() + expiresIn * 1000L)
        return JSONObject().put("access_token", token).put("expires_in", expiresIn).put("token_type", "Bearer").put("scope", "read write")
    }
}
