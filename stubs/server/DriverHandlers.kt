// Test-side ride backend replacement (see BackendServer.kt): drivers (from the data file), their
// services planned from their daily shifts, the places of a service built from the bookings it
// serves, place sync, passenger insertion, deviations, locations and the bus shown to customers.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class DriverService(val id: Int, val driver: Account, val startMs: Long, val endMs: Long, val cancelled: Boolean) {
    var started = false
    var nextPlaceId: Int? = null
    val placeStatus = HashMap<Int, String>()
}

class DriverHandlers(private val s: BackendServer) {
    val services = mutableListOf<DriverService>()
    val locations = HashMap<Int, JSONObject>() // driver account id -> {lat, lng, bearing, accuracy, datetime}
    private val placeIds = HashMap<String, Int>()

    private fun now() = System.currentTimeMillis()
    private fun bus(a: Account) = a.driver!!.getJSONObject("bus")

    /** Services from the shifts of every driver, three days back to seven days ahead. */
    fun planServices() {
        for (a in s.accounts.filter { it.isDriver }) {
            val d = a.driver!!
            val cancelled = d.getJSONArray("cancelled_day_offsets").let { arr -> (0 until arr.length()).map { arr.getInt(it) } }
            for (offset in -3..7) for (shift in d.getJSONArray("shifts").objects()) {
                fun at(hhmm: String) = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, offset)
                    set(Calendar.HOUR_OF_DAY, hhmm.substringBefore(":").toInt()); set(Calendar.MINUTE, hhmm.substringAfter(":").toInt())
                    set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                services += DriverService(s.newId(), a, at(shift.getString("start")), at(shift.getString("end")), offset in cancelled)
            }
        }
    }

    fun driverJson(a: Account): JSONObject = JSONObject().put("id", a.id).put("first_name", a.firstName).put("last_name", a.lastName)
        .put("email", a.email).put("phone_number", a.phone).put("bus", bus(a)).put("territory_key", a.territory)

    private fun status(v: DriverService) = when {
        v.cancelled -> "CANCELLED"; now() >= v.endMs -> "FINISHED"; v.started -> "STARTED"; else -> "PLANNED"
    }

    private fun territoryNodes(a: Account) = s.nodes().filter { it.getString("territory") == a.territory }

    fun serviceJson(v: DriverService): JSONObject = JSONObject().put("id", v.id).put("bus", bus(v.driver).getInt("id"))
        .put("start_datetime", BackendServer.iso(v.startMs)).put("end_datetime", BackendServer.iso(v.endMs)).put("ride", v.id)
        .put("status", status(v)).put("departure_address", territoryNodes(v.driver).first().getString("address"))
        .put("arrival_address", territoryNodes(v.driver).first().getString("address")).put("is_driver_ready", v.started)

    private fun mine(r: Req) = r.driver.let { a -> services.filter { it.driver === a } }
    private fun currentOf(r: Req) = mine(r).firstOrNull { !it.cancelled && it.startMs <= now() && now() < it.endMs }

    fun list(r: Req, kind: String): JSONObject {
        val chosen = when (kind) {
            "next" -> mine(r).filter { !it.cancelled && it.endMs > now() }.sortedBy { it.startMs }
            "past" -> mine(r).filter { !it.cancelled && it.endMs <= now() }.sortedByDescending { it.startMs }
            else -> mine(r).filter { it.cancelled }.sortedByDescending { it.startMs }
        }
        val offset = r.int("offset") ?: 0
        val limit = r.int("limit") ?: 10
        return JSONObject().put("message", "${chosen.size} services.").put("driver_service_total_number", chosen.size)
            .put("driver_services", JSONArray(chosen.drop(offset).take(limit).map { serviceJson(it) }))
    }

    fun current(r: Req): JSONObject {
        val v = currentOf(r) ?: throw ApiError(404, "No service now.", 404)
        return JSONObject().put("message", "Current service.").put("driver_service", serviceJson(v))
    }

    fun start(r: Req): JSONObject {
        val v = currentOf(r) ?: mine(r).firstOrNull { !it.cancelled && it.startMs > now() && it.startMs - now() < 30 * 60_000 }
            ?: throw ApiError(400, "No service to start now.", 400)
        v.started = true
        return JSONObject().put("message", "Your service has started.")
    }

    // ---------------------------------------------------------------- places
    private fun bookingsOf(v: DriverService) = s.booking.bookings.values.filter {
        !it.cancelled && it.prop.territory == v.driver.territory && it.prop.pickupMs >= v.startMs && it.prop.pickupMs < v.endMs
    }

    private class Place(val id: Int, val node: JSONObject, val timeMs: Long, val type: String) {
        val pickups = mutableListOf<Booking>(); val dropoffs = mutableListOf<Booking>()
    }

    private fun placesOf(v: DriverService): List<Place> {
        val byKey = LinkedHashMap<String, Place>()
        fun place(node: JSONObject, time: Long, type: String): Place {
            val key = "${v.id}/${node.getInt("id")}/$time/$type"
            return byKey.getOrPut(key) { Place(placeIds.getOrPut(key) { s.newId() }, node, time, type) }
        }
        val depot = territoryNodes(v.driver).first()
        place(depot, v.startMs, "PARKING")
        for (b in bookingsOf(v)) {
            place(b.prop.dep.node, b.prop.pickupMs - b.prop.dep.walk * 60_000L, "BOOKING_STOP").pickups += b
            place(b.prop.dest.node, b.prop.dropoffMs - b.prop.dest.walk * 60_000L, "BOOKING_STOP").dropoffs += b
        }
        place(depot, v.endMs, "PARKING")
        return byKey.values.sortedBy { it.timeMs }
    }

    private fun bookingsJson(v: DriverService, list: List<Booking>) = JSONArray(list.map { driverBookingJson(v, it) })

    private fun placeJson(v: DriverService, p: Place, order: Int): JSONObject {
        val onboard = bookingsOf(v).filter { it.passengerOverride == "ONBOARD" }.sumOf { it.seats }
        val st = v.placeStatus[p.id] ?: "NOT_VISITED"
        return JSONObject().put("id", p.id).put("order", order).put("type", p.type).put("status", st)
            .put("arrival_time", BackendServer.iso(p.timeMs)).put("latest_booking_time", BackendServer.iso(p.timeMs - 5 * 60_000))
            .put("departure_time", BackendServer.iso(p.timeMs + 60_000)).put("node", s.nodeJson(p.node))
            .put("to_pickup", bookingsJson(v, p.pickups)).put("to_dropoff", bookingsJson(v, p.dropoffs)).put("is_already_visited", st == "LEAVED")
            .put("can_leave_place", p.pickups.all { it.passengerOverride != null || it.cancelled })
            .put("extras_access", JSONObject().put("id", p.id).put("requested_access_seats", p.pickups.sumOf { it.access }).put("is_access", p.pickups.any { it.access > 0 }))
            .put("common_available_seats", s.service(v.driver.territory).getInt("bus_capacity") - onboard)
    }

    private fun placesJson(v: DriverService, all: Boolean) = JSONArray(placesOf(v).mapIndexed { i, p -> placeJson(v, p, i + 1) }
        .filter { all || !it.getBoolean("is_already_visited") })

    private fun driverBookingJson(v: DriverService, b: Booking): JSONObject {
        val first = s.booking.bookings.values.firstOrNull { it.account === b.account } === b
        return JSONObject().put("id", b.id).put("customer", s.customer.customerJson(b.account)).put("requested_seats", b.seats)
            .put("passenger_status", b.passengerOverride ?: "INITIAL").put("is_fresh_customer", first)
            .put("has_paid", b.payment.optBoolean("paid")).put("pickup_node", s.nodeJson(b.prop.dep.node))
            .put("status", b.status).put("place_type", if (b.passengerOverride == "ONBOARD") "DROPOFF" else "PICKUP")
    }

    private fun driverBookingsJson(v: DriverService) = bookingsJson(v, bookingsOf(v))

    private fun placesAnswer(v: DriverService, message: String) = JSONObject().put("message", message)
        .put("places", placesJson(v, false)).put("bookings", driverBookingsJson(v))

    fun servicePlaces(r: Req): JSONObject {
        val id = r.needInt("driver_service_id")
        val v = mine(r).firstOrNull { it.id == id } ?: throw ApiError(404, "Unknown service.", 404)
        return JSONObject().put("message", "Places of the service.").put("places", placesJson(v, true))
    }

    private fun running(r: Req) = currentOf(r)?.takeIf { it.started } ?: throw ApiError(400, "Start your service first.", 400)

    private fun intList(arr: JSONArray?): List<Int> = (0 until (arr?.length() ?: 0)).mapNotNull { i ->
        when (val x = arr!!.get(i)) {
            is JSONObject -> x.optInt("booking_id", x.optInt("id", x.keys().asSequence().firstOrNull()?.toIntOrNull() ?: -1)).takeIf { it >= 0 }
            else -> x.toString().toIntOrNull()
        }
    }

    fun sync(r: Req): JSONObject {
        val v = running(r)
        val placeId = r.int("place_id") ?: return placesAnswer(v, "Places are up to date.")
        val place = placesOf(v).firstOrNull { it.id == placeId } ?: throw ApiError(404, "Unknown place.", 404)
        val own = (place.pickups + place.dropoffs).associateBy { it.id }
        fun booking(id: Int) = own[id] ?: throw ApiError(400, "Booking $id is not at this place.", 400)
        intList(r.arr("pickups")).forEach { booking(it).passengerOverride = "ONBOARD" }
        intList(r.arr("dropoffs")).forEach { booking(it).passengerOverride = "DROPPED_OFF" }
        intList(r.arr("absents")).forEach { booking(it).status = "CANCELED_BY_DRIVER" }
        when (r.str("place_action")?.uppercase()) {
            "ARRIVE", "ARRIVED", "ARRIVAL" -> v.placeStatus[placeId] = "WAITING_FOR_CONFIRM"
            "LEAVE", "LEAVED", "LEFT", "DEPART", "DEPARTURE" -> v.placeStatus[placeId] = "LEAVED"
            null -> {}
            else -> throw ApiError(400, "Unknown place action.", 400, mapOf("place_action" to "Unknown action."))
        }
        return placesAnswer(v, "Place updated.")
    }

    /** A passenger met at a stop without booking: a booking on board from one place to another, paid on board. */
    fun insertPassenger(r: Req): JSONObject {
        val v = running(r)
        val places = placesOf(v)
        val from = places.firstOrNull { it.id == r.needInt("pickup_place_id") } ?: throw ApiError(404, "Unknown pickup place.", 404)
        val to = places.firstOrNull { it.id == r.needInt("dropoff_place_id") } ?: throw ApiError(404, "Unknown dropoff place.", 404)
        if (to.timeMs <= from.timeMs) throw ApiError(400, "The dropoff must come after the pickup.", 400)
        val seats = r.needInt("nb_passenger")
        if (seats < 1) throw ApiError(400, "At least one passenger.", 400)
        val walkIn = Account(s.newId(), "", "", "Passenger", "On board", "", territory = v.driver.territory)
        val pos = { n: JSONObject -> s.nodeJson(n).getJSONObject("position") }
        val prop = Prop(s.newId(), 0, v.driver.territory!!, 0, Endpoint(from.node, pos(from.node), 0), Endpoint(to.node, pos(to.node), 0),
            Math.max(from.timeMs, v.startMs), to.timeMs, s.service(v.driver.territory).getDouble("price_base"), seats)
        val b = Booking(s.newId(), walkIn, prop, seats, 0, 0, JSONObject().put("mode", "ONBOARD").put("paid", false)
            .put("amount", prop.unitPrice * seats).put("initial_amount", prop.unitPrice * seats))
        b.passengerOverride = "ONBOARD"
        s.booking.bookings[b.id] = b
        return placesAnswer(v, "$seats passengers added.")
    }

    fun confirmDeviation(r: Req): JSONObject {
        val v = running(r)
        val id = r.needInt("next_place_id")
        if (placesOf(v).none { it.id == id }) throw ApiError(404, "Unknown place.", 404)
        v.nextPlaceId = id
        return JSONObject().put("message", "Deviation confirmed.")
    }

    fun updateLocation(r: Req): JSONObject {
        val a = r.driver
        locations[a.id] = JSONObject().put("lat", r.dbl("latitude") ?: throw ApiError(400, "The latitude is missing.", 400))
            .put("lng", r.dbl("longitude") ?: throw ApiError(400, "The longitude is missing.", 400))
            .put("bearing", r.str("bearing")).put("accuracy", r.str("accuracy")).put("datetime", r.str("dateTime"))
        return JSONObject().put("message", "Location received.").put("location_sending_frequency", 10)
    }

    private fun driverAt(territory: String, timeMs: Long) =
        services.firstOrNull { !it.cancelled && it.driver.territory == territory && it.startMs <= timeMs && timeMs < it.endMs }?.driver
            ?: s.accounts.firstOrNull { it.isDriver && it.territory == territory }

    fun locationIn(territory: String): JSONObject? = driverAt(territory, now())?.let { locations[it.id] }

    fun busProfile(territory: String, timeMs: Long): JSONObject {
        val a = driverAt(territory, timeMs) ?: return JSONObject()
        return JSONObject(bus(a).toString()).put("driver", JSONObject().put("first_name", a.firstName).put("phone_number", a.phone))
    }
}
