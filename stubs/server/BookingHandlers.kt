// Test-side ride backend replacement (see BackendServer.kt): ride search computed from the request
// against the data (stops, service hours, bus capacity, prices), bookings and their lists, live
// info, cancel, rate, comments, changes of date or seats.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** One end of a search: the stop and the position asked for, with the walk between them in minutes. */
class Endpoint(val node: JSONObject, val position: JSONObject, val walk: Int)

/**
 * One proposed time of a search. rideId names the bus departure slot shared by every proposition
 * and booking of that slot. pickupMs already includes the walk to the departure stop, and
 * dropoffMs adds the ride on top of it.
 */
class Prop(
    val id: Int, val searchId: Int, val territory: String, val rideId: Int, val dep: Endpoint, val dest: Endpoint,
    val pickupMs: Long, val dropoffMs: Long, val unitPrice: Double, val seats: Int
)

/**
 * A search as stored for later reads and validation. account is null for an anonymous search.
 * bookingId is set only for a search made to change that booking.
 */
class Search(
    val id: Int, val account: Account?, val territory: String, val seats: Int, val access: Int, val datetime: Long,
    val restriction: String, val requestType: String, val dep: Endpoint, val dest: Endpoint, val props: List<Prop>,
    val bookingId: Int? = null
)

/**
 * seats is the total, access and bike seats included. payment is the JSON built once in validate
 * and answered as stored.
 */
class Booking(val id: Int, val account: Account, var prop: Prop, var seats: Int, var access: Int, var bike: Int, val payment: JSONObject) {
    /**
     * Only cancellation writes this, as "CANCELED_BY_USER". The onboard and dropped-off states are
     * derived from the clock in status().
     */
    var status = "INITIAL"
    /**
     * When set, it replaces the status derived from the pickup and drop-off times.
     */
    var passengerOverride: String? = null
    /**
     * Starts at the first proposition's pickup and is reset when changeValidate moves the booking
     * to a new proposition.
     */
    var initialPickupMs = prop.pickupMs
    var driverRating: Int? = null
    var serviceRating: Int? = null
    var feedbackComment: String? = null
    var cancellationReason: String? = null
    var comment: String? = null
    var discountInfo: JSONArray? = null
    var promo: JSONObject? = null
    val createdMs = System.currentTimeMillis()
    /**
     * Any status starting with "CANCELED" counts as cancelled, not only the one cancel() writes.
     */
    val cancelled get() = status.startsWith("CANCELED")
}

/**
 * Searches, propositions and bookings live only in memory and change under the server's lock, like
 * the rest of the server's state.
 */
class BookingHandlers(private val s: BackendServer) {
    val searches = HashMap<Int, Search>()
    val props = HashMap<Int, Prop>()
    /**
     * A LinkedHashMap, so bookings are iterated in the order they were made.
     */
    val bookings = LinkedHashMap<Int, Booking>()
    val votes = mutableListOf<Pair<String, String>>()

    private fun now() = System.currentTimeMillis()

    // ---------------------------------------------------------------- search
    private fun resolve(r: Req, side: String, territory: String?): Endpoint {
        (r.int("${side}_position_node_id") ?: r.int("${side}_node_id"))?.let { id ->
            val n = s.node(id) ?: throw ApiError(400, "Unknown stop $id.", 400, mapOf("${side}_node_id" to "Unknown stop."))
            // A stop given by id uses the stop's own position and a walk of 0 minutes. The
            // "position_node_id" key is tried before "node_id", and no territory limit applies to
            // it.
            return Endpoint(n, s.nodeJson(n).getJSONObject("position"), 0)
        }
        // Without a stop id, a position object is required.
        val pos = r.obj("${side}_position") ?: throw ApiError(400, "The $side is missing.", 400, mapOf("${side}_position" to "This field is required."))
        var lat = pos.optDouble("latitude"); var lng = pos.optDouble("longitude")
        var address = pos.optString("address")
        val placeId = pos.optString("google_place_id").ifEmpty { pos.optString("place_id") }
        // Missing coordinates read as NaN through optDouble. The place id is then looked up first
        // and the address second. A found place's description fills an empty address.
        if (lat.isNaN() || lng.isNaN()) {
            val a = s.geo.findPlace(placeId) ?: s.geo.findAddress(address)
                ?: throw ApiError(400, "The $side address is unknown.", 400, mapOf("${side}_position" to "Unknown address."))
            lat = a.getDouble("lat"); lng = a.getDouble("lng"); if (address.isEmpty()) address = a.getString("description")
        }
        // Takes the stop nearest in a straight line, among the given territory's stops only when a
        // territory is given. With no stop to choose from, the code is 741.
        val n = s.nodes().filter { territory == null || it.getString("territory") == territory }
            .minByOrNull { meters(lat, lng, it.getDouble("lat"), it.getDouble("lng")) }
            ?: throw ApiError(400, "No stop in this territory.", 741)
        val d = meters(lat, lng, n.getDouble("lat"), n.getDouble("lng"))
        // The walking limit comes from the service of the chosen stop's territory. Beyond it, the
        // error is 741 on the position field.
        if (d > s.service(n.getString("territory")).getDouble("max_walking_meters"))
            throw ApiError(400, "This address is outside the service area.", 741, mapOf("${side}_position" to "Outside the service area."))
        val position = JSONObject().put("address", address).put("latitude", lat).put("longitude", lng)
            .put("place_id", placeId.ifEmpty { null } ?: JSONObject.NULL)
        // Walking is counted at 80 m a minute and rounded up. For example, 250 m gives ceil(3.125)
        // = 4 minutes, and 0 m gives 0.
        return Endpoint(n, position, Math.ceil(d / 80.0).toInt())
    }

    /**
     * Adds the seats of the bookings on that slot that are not cancelled. except leaves out the
     * booking being changed, so its own seats are not counted against it.
     */
    private fun seatsUsed(rideId: Int, except: Booking?) =
        bookings.values.filter { !it.cancelled && it !== except && it.prop.rideId == rideId }.sumOf { it.seats }

    /**
     * "07:30" gives 7 × 60 + 30 = 450 minutes after midnight.
     */
    private fun minutesOf(hhmm: String) = hhmm.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * Checks the request against the territory's rules, lists the service slots of the requested
     * day with room left, keeps up to three near the requested time and stores them as a new
     * search. A booking is passed only for a change, so that its own seats are not counted against
     * the capacity.
     */
    fun search(
        r: Req, dep: Endpoint, dest: Endpoint, datetime: Long, restriction: String, seats: Int, access: Int,
        requestType: String, booking: Booking? = null
    ): Search {
        val t = dep.node.getString("territory")
        // A difference is possible only when a stop id was given, since resolve then skips the
        // territory limit. The same stop at both ends is refused with 747.
        if (dest.node.getString("territory") != t) throw ApiError(400, "No service between these places.", 746)
        if (dep.node.getInt("id") == dest.node.getInt("id")) throw ApiError(400, "The departure and the destination are at the same stop.", 747)
        // Two stops of one regular line are not booked on demand: the lines' information tells of it
        s.data.getJSONArray("regular_lines").objects().firstOrNull { l -> l.getJSONArray("node_ids").let { a -> (0 until a.length()).map { a.getInt(it) } }
            .containsAll(listOf(dep.node.getInt("id"), dest.node.getInt("id"))) }
            ?.let { throw ApiError(400, "This trip is served by the regular ${it.getString("name")}.", 745) }
        // The key comes from a stop of the data, so the territory is expected to exist there.
        val terr = s.territory(t)!!
        val svc = terr.getJSONObject("service")
        val maxSeats = terr.getJSONObject("booking_features").getInt("max_seats_in_bus")
        // Seats outside 1 to max_seats_in_bus are a 742 on requested_seats. With a maximum of 4,
        // asking for 5 fails.
        if (seats < 1 || seats > maxSeats) throw ApiError(400, "You can book from 1 to $maxSeats seats.", 742, mapOf("requested_seats" to "From 1 to $maxSeats."))
        val accessInfo = terr.getJSONObject("extras").getJSONObject("access")
        // Accessible seats need the option enabled and at most max_access_seats_in_bus. Asking for
        // 0 skips this check.
        if (access > 0 && (!accessInfo.getBoolean("enabled") || access > accessInfo.getInt("max_access_seats_in_bus")))
            throw ApiError(400, "Not so many accessible seats.", 742, mapOf("extras_access" to "Not so many accessible seats."))
        val maxDays = terr.getJSONObject("booking_features").getInt("max_booking_day")
        // With max_booking_day 7, any datetime later than 7 × 24 h from now is refused with 743.
        if (datetime > now() + maxDays * 86_400_000L) throw ApiError(400, "Rides can be booked up to $maxDays days ahead.", 743)
        // The straight-line distance between the stops is stretched by 1.3 as a road estimate and
        // given in km. For example, 2000 m gives 2.6 km.
        val km = meters(dep.node.getDouble("lat"), dep.node.getDouble("lng"), dest.node.getDouble("lat"), dest.node.getDouble("lng")) * 1.3 / 1000
        // For 2.6 km at 20 km/h, 2.6 / 20 × 60 = 7.8 is rounded up to 8, plus 2 minutes, so the
        // ride takes 10 minutes.
        val rideMinutes = Math.ceil(km / svc.getDouble("speed_kmh") * 60).toInt() + 2
        // The price is rounded to a tenth. With a base of 1.5 and 0.4 per km over 2.6 km, the
        // price is 2.54, round(25.4) = 25, so 2.5.
        val unit = Math.round((svc.getDouble("price_base") + svc.getDouble("price_per_km") * km) * 10) / 10.0
        val interval = svc.getInt("interval_minutes")
        // Midnight of the requested day, in the JVM's default zone. The slots are laid from it.
        val day = Calendar.getInstance().apply { timeInMillis = datetime; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val earliest = now() + svc.getInt("min_delay_minutes") * 60_000L
        // The 1-based position of the territory in the data. It keeps the ride ids of different
        // territories apart.
        val tIndex = s.territories().indexOf(terr) + 1
        // With a start at 07:00, an end at 09:00 and a 30-minute interval, the slots are 07:00,
        // 07:30, 08:00 and 08:30, the end excluded. Each slot's ride id is tIndex × 10,000,000 +
        // the slot's epoch minutes / interval. A slot is kept only if it is not before the
        // earliest allowed time and its bus still has room for the requested seats.
        val slots = (minutesOf(svc.getString("start")) until minutesOf(svc.getString("end")) step interval)
            .map { day + it * 60_000L }
            .filter { it >= earliest && seatsUsed(tIndex * 10_000_000 + (it / 60_000 / interval).toInt(), booking) + seats <= svc.getInt("bus_capacity") }
        // For ARRIVAL, it keeps the last three slots whose arrival at the stop (slot + ride, walks
        // left out) is by the requested time. Otherwise it keeps the first three slots from one
        // minute before the requested time.
        val chosen = if (restriction.equals("ARRIVAL", true))
            slots.filter { it + rideMinutes * 60_000L <= datetime }.takeLast(3)
        else slots.filter { it >= datetime - 60_000 }.take(3)
        // The next service is the first one left, on a later day once today's are over
        if (chosen.isEmpty() && requestType.equals("next_service", true) && day + 86_400_000L <= now() + maxDays * 86_400_000L)
            // Retries from the next midnight, where a departure search then takes that day's first
            // slots. This repeats day by day until a slot is found or the next day falls past the
            // booking window, which then ends in 744.
            return search(r, dep, dest, day + 86_400_000L, restriction, seats, access, requestType, booking)
        if (chosen.isEmpty()) throw ApiError(400, "No ride is available for this request.", 744)
        // The search id is drawn before the propositions' ids from the same counter, so it is
        // always the smaller one.
        val searchId = s.newId()
        // Each proposition is also registered in props. The destination walk is answered as a
        // figure but is not added to the times.
        val list = chosen.map {
            Prop(s.newId(), searchId, t, tIndex * 10_000_000 + (it / 60_000 / interval).toInt(), dep, dest,
                it + dep.walk * 60_000L, it + (dep.walk + rideMinutes) * 60_000L, unit, seats).also { p -> props[p.id] = p }
        }
        // userOrNull lets an anonymous request search. Its search is then open to any customer in
        // validate.
        return Search(searchId, r.userOrNull, t, seats, access, datetime, restriction.uppercase(), requestType, dep, dest, list, booking?.id)
            .also { searches[it.id] = it }
    }

    /**
     * price is the unit price times the seats, so 2.5 × 3 gives 7.5. No discount is applied at
     * this stage, and discounts and promo codes are counted only when validate prices the booking.
     */
    fun propJson(p: Prop): JSONObject = JSONObject().put("id", p.id).put("ride_id", p.rideId)
        .put("pickup_node", s.nodeJson(p.dep.node)).put("dropoff_node", s.nodeJson(p.dest.node))
        .put("pickup_time", BackendServer.iso(p.pickupMs)).put("dropoff_time", BackendServer.iso(p.dropoffMs))
        .put("pickup_walking_time", p.dep.walk).put("dropoff_walking_time", p.dest.walk).put("requested_seats", p.seats)
        .put("initial_unit_price", p.unitPrice).put("initial_price", p.unitPrice * p.seats).put("price", p.unitPrice * p.seats)
        .put("discount", 0.0).put("discount_info", JSONArray())

    /**
     * When only is given, proposed_datetimes holds just that proposition. Otherwise it holds all
     * of the search's propositions.
     */
    fun searchJson(sr: Search, only: Prop? = null): JSONObject = JSONObject().put("id", sr.id).put("request_type", sr.requestType)
        .put("requested_seats", sr.seats).put("datetime", BackendServer.iso(sr.datetime)).put("time_restriction_type", sr.restriction)
        .put("departure_position", sr.dep.position).put("destination_position", sr.dest.position)
        .put("pickup_node", s.nodeJson(sr.dep.node)).put("dropoff_node", s.nodeJson(sr.dest.node))
        .put("pickup_walking_time", sr.dep.walk).put("dropoff_walking_time", sr.dest.walk)
        .put("status", "INITIAL").put("passenger_status", "INITIAL").put("territory_key", sr.territory)
        .put("extras_access", JSONObject().put("requested_access_seats", sr.access).put("is_access", sr.access > 0))
        .put("proposed_datetimes", JSONArray((only?.let { listOf(it) } ?: sr.props).map { propJson(it) }))

    /**
     * The requested territory is a hint only when the data knows it. The destination is then
     * looked for among the departure stop's territory.
     */
    private fun searchFrom(r: Req): Search {
        val hint = r.territory?.takeIf { s.territory(it) != null }
        val dep = resolve(r, "departure", hint)
        val dest = resolve(r, "destination", dep.node.getString("territory"))
        // Without a request type, the type is "date" and a datetime is required. "next_service"
        // searches from now and ignores the datetime.
        val type = r.str("request_type") ?: "date"
        val datetime = if (type.equals("next_service", true)) System.currentTimeMillis() else BackendServer.parseDate(r.need("datetime"))
        val access = r.obj("extras_access")?.optInt("requested_access_seats") ?: 0
        // Without a restriction, times are taken as a DEPARTURE. requested_seats is required.
        return search(r, dep, dest, datetime, r.str("time_restriction_type") ?: "DEPARTURE", r.needInt("requested_seats"), access, type)
    }

    /** The search request under the keys each reader takes it from. */
    fun ridesMultinode(r: Req): JSONObject {
        val sr = searchFrom(r)
        val json = searchJson(sr)
        // A returned search always has at least one proposition, since search throws 744 when none
        // is chosen. standard_node is therefore the first proposition.
        return JSONObject().put("message", "${sr.props.size} rides found.").put("search_request", json).put("reservation_info", json)
            .put("standard_node", json.getJSONArray("proposed_datetimes").get(0)).put("propositions", json.getJSONArray("proposed_datetimes"))
    }

    fun rides(r: Req): JSONObject {
        val sr = searchFrom(r)
        val json = searchJson(sr)
        // The copy is made through text, so putting json under "reservation" does not make the
        // object contain itself.
        return JSONObject(json.toString()).put("reservation", json).put("propositions", json.getJSONArray("proposed_datetimes"))
            .put("message", "${sr.props.size} rides found.")
    }

    /**
     * An unknown or absent customer_proposition_id leaves only null, and then every proposition of
     * the search is answered.
     */
    fun searchRequest(r: Req): JSONObject {
        val sr = searches[r.needInt("search_request_id")] ?: throw ApiError(404, "Unknown search request.", 404)
        val only = r.int("customer_proposition_id")?.let { id -> sr.props.firstOrNull { it.id == id } }
        val json = searchJson(sr, only)
        return JSONObject(json.toString()).put("reservation_info", json).put("propositions", json.getJSONArray("proposed_datetimes"))
    }

    // ---------------------------------------------------------------- bookings
    private fun passengerStatus(b: Booking) = b.passengerOverride ?: when {
        // Nothing is stored for these states: a booking becomes ONBOARD at its pickup time and
        // DROPPED_OFF at its drop-off time by the clock alone.
        now() >= b.prop.dropoffMs -> "DROPPED_OFF"
        now() >= b.prop.pickupMs -> "ONBOARD"
        else -> "INITIAL"
    }

    /**
     * A cancelled booking keeps its stored status. Otherwise DROPPED_OFF maps to "DROPOFF",
     * ONBOARD to "ONBOARD", and anything else to the stored status.
     */
    private fun status(b: Booking) = if (b.cancelled) b.status else when (passengerStatus(b)) {
        "DROPPED_OFF" -> "DROPOFF"; "ONBOARD" -> "ONBOARD"; else -> b.status
    }

    fun bookingJson(b: Booking): JSONObject {
        // org.json's put drops a key whose value is null, so ratings, comments and reasons not yet
        // given are absent from user_feedback rather than null.
        val feedback = JSONObject().put("driver_rating", b.driverRating).put("service_rating", b.serviceRating)
            .put("comment", b.feedbackComment).put("cancellation_reason", b.cancellationReason)
        return JSONObject().put("id", b.id).put("status", status(b)).put("passenger_status", passengerStatus(b))
            .put("requested_seats", b.seats).put("ride_id", b.prop.rideId).put("territory_key", b.prop.territory)
            .put("extras_access", JSONObject().put("requested_access_seats", b.access).put("is_access", b.access > 0))
            .put("extras_bike", JSONObject().put("requested_bike_seats", b.bike).put("is_bike", b.bike > 0))
            .put("pickup_node", s.nodeJson(b.prop.dep.node)).put("dropoff_node", s.nodeJson(b.prop.dest.node))
            .put("pickup_time", BackendServer.iso(b.prop.pickupMs)).put("initial_pickup_time", BackendServer.iso(b.initialPickupMs))
            .put("dropoff_time", BackendServer.iso(b.prop.dropoffMs))
            .put("pickup_walking_time", b.prop.dep.walk).put("dropoff_walking_time", b.prop.dest.walk)
            .put("departure_position", b.prop.dep.position).put("destination_position", b.prop.dest.position)
            .put("user_feedback", feedback).put("payment", b.payment).put("comment", b.comment ?: "")
            .put("bus_profile", s.driver.busProfile(b.prop.territory, b.prop.pickupMs))
    }

    /** A booking's answer: its fields, and the same under "reservation". */
    private fun answer(b: Booking, message: String) = JSONObject(bookingJson(b).toString()).put("reservation", bookingJson(b)).put("message", message)

    /**
     * Only the calling customer's bookings are found. Another customer's booking answers 404, the
     * same as an unknown id, and a driver gets 403 from r.customer.
     */
    fun own(r: Req, id: Int?): Booking {
        val a = r.customer
        return bookings[id ?: throw ApiError(400, "The field reservation_id is required.", 400, mapOf("reservation_id" to "This field is required."))]
            ?.takeIf { it.account === a } ?: throw ApiError(404, "Unknown reservation.", 404)
    }

    /**
     * The search must exist and the proposition must belong to it, be unbooked, not yet left and
     * still fit the bus. Only then is the promo looked up, the price computed and the card
     * charged. The booking is stored only after the charge returns.
     */
    fun validate(r: Req): JSONObject {
        val a = r.customer
        val sr = searches[r.needInt("reservation_history_id")] ?: throw ApiError(404, "Unknown search request.", 404)
        // A search made without a token may be validated by any customer. One made by another
        // customer is refused with 403.
        if (sr.account != null && sr.account !== a) throw ApiError(403, "This search belongs to another customer.", 403)
        val prop = sr.props.firstOrNull { it.id == r.needInt("selected_ride_proposal_id") }
            ?: throw ApiError(400, "Unknown proposition.", 400, mapOf("selected_ride_proposal_id" to "Unknown proposition."))
        // A proposition can be booked only once, even if the booking on it was later cancelled.
        if (bookings.values.any { it.prop === prop }) throw ApiError(400, "This proposition is already booked.", 748)
        if (prop.pickupMs < now()) throw ApiError(400, "This ride has left.", 749)
        if (seatsUsed(prop.rideId, null) + prop.seats > s.service(prop.territory).getInt("bus_capacity")) throw ApiError(400, "This ride is full.", 744)
        val promo = r.str("promo_code")?.let { s.payment.promo(it, a) }
        val discounts = r.arr("discount_info")
        val price = s.payment.price(prop, prop.seats, discounts, promo)
        // If the charge throws, nothing below runs, so no promo use is counted and no booking is
        // stored.
        val payment = s.payment.charge(a, r.obj("payment"), price.final, true)
            .put("id", s.newId()).put("initial_amount", price.initial).put("amount", price.final)
            .put("invoice", "${s.url}/invoices/${prop.id}.pdf").put("promo_code", promo?.let { s.payment.promoJson(it) } ?: JSONObject.NULL)
            .put("payment_discount_values", price.discounts)
        // Uses are counted per code and account under "code/accountId", one more per validated
        // booking.
        promo?.let { s.payment.promoUses.merge(it.getString("code") + "/" + a.id, 1, Int::plus) }
        // At first all seats are standard ones, with the accessible count from the search and no
        // bike seats.
        val b = Booking(s.newId(), a, prop, prop.seats, sr.access, 0, payment).also { it.discountInfo = discounts; it.promo = promo }
        bookings[b.id] = b
        // Records the booking's territory on the account, so defaultTerritoryKey later falls back
        // to it.
        a.territory = prop.territory
        return answer(b, "Your ride is booked.").put("user_id", a.id.toString())
    }

    /** The lists' offset counts pages from 1 (the app asks for page 1). */
    private fun paged(r: Req, list: List<JSONObject>): JSONObject {
        val limit = r.int("limit") ?: 10
        // offset is a page number. With offset 2 and limit 10, items 11 to 20 are returned, and an
        // offset of 0 or below is read as page 1. count is always the size of the whole list.
        val page = list.drop(((r.int("offset") ?: 1) - 1).coerceAtLeast(0) * limit).take(limit)
        return JSONObject().put("reservations", JSONArray(page)).put("count", list.size)
    }

    /**
     * "next" holds live rides not yet dropped off, soonest first. "past" holds the dropped-off
     * ones, latest first. Any other kind gives the cancelled ones, latest first.
     */
    fun list(r: Req, kind: String): JSONObject {
        val mine = bookings.values.filter { it.account === r.customer }
        val chosen = when (kind) {
            "next" -> mine.filter { !it.cancelled && passengerStatus(it) != "DROPPED_OFF" }.sortedBy { it.prop.pickupMs }
            "past" -> mine.filter { !it.cancelled && passengerStatus(it) == "DROPPED_OFF" }.sortedByDescending { it.prop.pickupMs }
            else -> mine.filter { it.cancelled }.sortedByDescending { it.prop.pickupMs }
        }
        return paged(r, chosen.map { bookingJson(it) })
    }

    fun lastBookings(r: Req): JSONObject {
        // Sorting newest first before distinctBy keeps, for each pair of stops, the most recently
        // created booking, cancelled ones included.
        val trips = bookings.values.filter { it.account === r.customer }.sortedByDescending { it.createdMs }
            .distinctBy { it.prop.dep.node.getInt("id") to it.prop.dest.node.getInt("id") }
        return paged(r, trips.map {
            JSONObject().put("id", it.id).put("departure_position", it.prop.dep.position).put("destination_position", it.prop.dest.position)
                .put("pickup_node", s.nodeJson(it.prop.dep.node)).put("dropoff_node", s.nodeJson(it.prop.dest.node))
        })
    }

    fun currentInfo(r: Req): JSONObject {
        val b = own(r, r.int("reservation_id"))
        // Minutes left until a time, rounded down and never negative. A pickup in 90 s gives 1,
        // and one already past gives 0.
        val minutes = { ms: Long -> Math.max(0L, (ms - now()) / 60_000).toInt() }
        val status = passengerStatus(b)
        // The user message follows the same states: cancelled first, then onboard, then arrived,
        // else the minutes to the pickup. driver_location is JSON null when no location is known.
        return bookingJson(b).put("pickup_waiting_time", minutes(b.prop.pickupMs)).put("dropoff_remaining_time", minutes(b.prop.dropoffMs))
            .put("reference_pickup_time", BackendServer.iso(b.prop.pickupMs))
            .put("refresh_frequency", s.service(b.prop.territory).getInt("refresh_frequency"))
            .put("user_message", when { b.cancelled -> "This ride is cancelled."; status == "ONBOARD" -> "Have a nice trip."
                status == "DROPPED_OFF" -> "You have arrived."; else -> "Your bus arrives in ${minutes(b.prop.pickupMs)} min." })
            .put("driver_location", s.driver.locationIn(b.prop.territory) ?: JSONObject.NULL)
            .put("trip_map", JSONArray().put(s.nodeJson(b.prop.dep.node)).put(s.nodeJson(b.prop.dest.node)))
    }

    /**
     * The latest finished ride with neither rating. A ride that got only a comment still counts as
     * unrated.
     */
    fun lastToRate(a: Account): Booking? = bookings.values.filter {
        it.account === a && !it.cancelled && passengerStatus(it) == "DROPPED_OFF" && it.driverRating == null && it.serviceRating == null
    }.maxByOrNull { it.prop.dropoffMs }

    fun rate(r: Req): JSONObject {
        val b = own(r, r.int("reservation_id"))
        // Only a dropped-off, uncancelled ride can be rated.
        if (b.cancelled || passengerStatus(b) != "DROPPED_OFF") throw ApiError(400, "Only past rides can be rated.", 400)
        val driver = r.int("driver_rating"); val service = r.int("service_rating")
        for ((k, v) in listOf("driver_rating" to driver, "service_rating" to service))
            // A rating outside 1 to 5 is a 400 on its own field. An absent rating is allowed.
            if (v != null && v !in 1..5) throw ApiError(400, "A rating goes from 1 to 5.", 400, mapOf(k to "From 1 to 5."))
        // At least one of the two ratings or a comment is needed. Only the values given are
        // written, so a second call can add to the first.
        if (driver == null && service == null && r.str("comment") == null) throw ApiError(400, "Give a rating or a comment.", 400)
        driver?.let { b.driverRating = it }; service?.let { b.serviceRating = it }; r.str("comment")?.let { b.feedbackComment = it }
        // The service rating is taken, else the driver rating. For example, service 4 gives true
        // even with driver 2, and with no rating it is false.
        val happy = (service ?: driver ?: 0) >= 4
        return JSONObject().put("message", "Thank you for your feedback.").put("reservation_history_id", happy).put("is_to_rate_app", happy)
    }

    fun cancel(r: Req): JSONObject {
        val b = own(r, r.int("reservation_id"))
        if (b.cancelled) throw ApiError(400, "This ride is already cancelled.", 400)
        // A booking can be cancelled only before its pickup time, while its passenger status is
        // still INITIAL.
        if (b.prop.pickupMs <= now() || passengerStatus(b) != "INITIAL") throw ApiError(400, "A ride that has started can't be cancelled.", 400)
        b.status = "CANCELED_BY_USER"
        // The refund runs after the status is set, so the booking it sees is already cancelled.
        s.payment.refund(b)
        return answer(b, "Your ride is cancelled.")
    }

    fun commentCancelled(r: Req): JSONObject {
        val b = own(r, r.int("reservation_id"))
        if (!b.cancelled) throw ApiError(400, "This ride is not cancelled.", 400)
        // A reason is required. The comment is optional and replaces any earlier feedback comment.
        b.cancellationReason = r.need("cancellation_reason")
        r.str("comment")?.let { b.feedbackComment = it }
        return JSONObject().put("message", "Thank you for telling us.")
    }

    /**
     * Used by every change call: a cancelled ride, or one whose pickup time has come, is refused.
     */
    private fun upcoming(r: Req, id: Int): Booking = own(r, id).also {
        if (it.cancelled || it.prop.pickupMs <= now()) throw ApiError(400, "Only upcoming rides can be changed.", 400)
    }

    /**
     * Reuses the booking's stops, seats and accessible seats, and passes the booking so its own
     * seats do not count against the bus. The search is stored with the booking's id, which
     * changeValidate requires.
     */
    fun changeSearch(r: Req, id: Int): JSONObject {
        val b = upcoming(r, id)
        val sr = search(r, b.prop.dep, b.prop.dest, BackendServer.parseDate(r.need("datetime")), r.str("time_restriction_type") ?: "DEPARTURE",
            b.seats, b.access, "date", b)
        val json = searchJson(sr)
        return JSONObject(json.toString()).put("propositions", json.getJSONArray("proposed_datetimes"))
            .put("message", "${sr.props.size} rides found.")
    }

    fun changeValidate(r: Req, id: Int): JSONObject {
        val b = upcoming(r, id)
        // The search must have been made by changeSearch for this same booking. Any other search
        // is a 404.
        val sr = searches[r.needInt("reservation_history_id")]?.takeIf { it.bookingId == id } ?: throw ApiError(404, "Unknown search request.", 404)
        val prop = sr.props.firstOrNull { it.id == r.needInt("customer_proposition_id") } ?: throw ApiError(400, "Unknown proposition.", 400)
        if (seatsUsed(prop.rideId, b) + b.seats > s.service(prop.territory).getInt("bus_capacity")) throw ApiError(400, "This ride is full.", 744)
        // Repricing runs before the proposition is swapped, so it sees the booking with its old
        // proposition and the new one as an argument.
        s.payment.reprice(b, prop, b.seats)
        b.prop = prop; b.initialPickupMs = prop.pickupMs
        return answer(b, "Your ride is changed.")
    }

    fun changeSeats(r: Req, id: Int): JSONObject {
        val b = upcoming(r, id)
        // Absent extras count as 0, so a request without extras_access or extras_bike drops those
        // seats.
        val access = r.obj("extras_access")?.optInt("requested_access_seats") ?: 0
        val bike = r.obj("extras_bike")?.optInt("requested_bike_seats") ?: 0
        // Without a standard count, the current standard seats are kept. For example, 4 seats with
        // 1 accessible give 3, and asking for 2 accessible then makes 3 + 2 = 5 seats.
        val standard = r.int("requested_standard_seats") ?: (b.seats - b.access - b.bike)
        val total = standard + access + bike
        val terr = s.territory(b.prop.territory)!!
        val max = terr.getJSONObject("booking_features").getInt("max_seats_in_bus")
        if (total < 1 || total > max) throw ApiError(400, "You can book from 1 to $max seats.", 742, mapOf("requested_seats" to "From 1 to $max."))
        if (access > 0 && access > terr.getJSONObject("extras").getJSONObject("access").getInt("max_access_seats_in_bus"))
            throw ApiError(400, "Not so many accessible seats.", 742)
        if (seatsUsed(b.prop.rideId, b) + total > s.service(b.prop.territory).getInt("bus_capacity")) throw ApiError(400, "This ride is full.", 744)
        // As in changeValidate, the payment is repriced before the booking's seat counts are
        // updated.
        s.payment.reprice(b, b.prop, total)
        b.seats = total; b.access = access; b.bike = bike
        return answer(b, "Your seats are changed.")
    }

    fun patchComment(r: Req, customerId: Int, bookingId: Int): JSONObject {
        // The customer id in the path must be the caller's own, else 403. An absent comment clears
        // the note to "".
        if (r.customer.id != customerId) throw ApiError(403, "This is another customer.", 403)
        val b = own(r, bookingId)
        b.comment = r.str("comment") ?: ""
        return JSONObject().put("id", b.id).put("comment", b.comment)
    }

    fun vote(r: Req): JSONObject {
        // Both addresses are required. Each vote is only added to the list.
        votes += r.need("departure_address") to r.need("destination_address")
        return JSONObject().put("message", "Thank you, your wish is counted.")
    }

    /**
     * Drops every booking of the account, cancelled ones included. Its searches and propositions
     * stay in their maps.
     */
    fun forget(a: Account) { bookings.values.removeAll { it.account === a } }
}
