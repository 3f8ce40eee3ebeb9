/*
 * Represents one leg of a fixed-line trip, either walking or on a bus, metro, train or tramway
 * line, with its pickup and dropoff stops, times, duration and line. It is built from a JSON
 * object or a Parcel, and written back with writeToParcel. The JSON constructor assigns fields one
 * after another, so a JSONException or IllegalArgumentException partway through leaves every later
 * field at its default.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.toDate
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class PFixedLineSection(): PModel, Parcelable {
    /**
     * Constant names must match the JSON "mode" strings and the parcel string; title is only a
     * display label.
     */
    enum class PFixedLineMode(val title: String) {
        walking("Marche"),
        bus("Bus"),
        metro("Metro"),
        train("Train"),
        tramway("Tramway")
    }

    override var json: JSONObject = JSONObject()
    override var errorOnReadable: HashMap<String, String> = HashMap()
    override var id: Int = -1

    var pickupNode: PNode = PNode()
    var pickupDateTime: Date = Date()

    var dropoffNode: PNode = PNode()
    var dropoffDateTime: Date = Date()

    /**
     * Holds the JSON duration divided by 60, and stays -1 when the JSON has no usable duration.
     */
    var duration: Int = -1

    var mode:PFixedLineMode = PFixedLineMode.walking

    var line:PFixedLine = PFixedLine()


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(pickupNode, flags)
        // Dates travel as epoch milliseconds and are rebuilt with Date(long) on read.
        parcel.writeLong(pickupDateTime.time)
        parcel.writeParcelable(dropoffNode, flags)
        parcel.writeLong(dropoffDateTime.time)
        parcel.writeInt(duration)
        parcel.writeString(mode.name)
        parcel.writeParcelable(line, flags)

    }

    /**
     * Must read fields in the same order writeToParcel writes them: id, pickup, pickupDateTime,
     * dropoff, dropoffDateTime, duration, mode, line.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { pickupNode = it }
        pickupDateTime = Date(parcel.readLong())
        parcel.readParcelable<PNode>(PNode::class.java.classLoader)?.let { dropoffNode = it }
        dropoffDateTime = Date(parcel.readLong())
        duration = parcel.readInt()
        // A null string falls back to walking, but a non-null name outside the enum makes valueOf
        // throw IllegalArgumentException.
        mode = PFixedLineMode.valueOf(parcel.readString() ?: PFixedLineMode.walking.name)
        parcel.readParcelable<PFixedLine>(PNode::class.java.classLoader)?.let { line = it }
    }



    /**
     * Android finds this creator through the static field named CREATOR when it unparcels the
     * class.
     */
    companion object CREATOR : Parcelable.Creator<PFixedLineSection> {
        override fun createFromParcel(parcel: Parcel): PFixedLineSection = PFixedLineSection(parcel)

        override fun newArray(size: Int): Array<PFixedLineSection?> = arrayOfNulls(size)
    }

    constructor(json: JSONObject): this() {
        try {
            this.json = json

            id = tryNonNullInt("id") ?: -1
            // A missing departure_stop still builds a PNode, from an empty object, rather than
            // leaving the default.
            pickupNode = PNode(tryNonNullJSONObject("departure_stop") ?: JSONObject())
            pickupDateTime = (tryNonNullString("departure_datetime") ?: "").toDate()
            dropoffNode = PNode(tryNonNullJSONObject("arrival_stop") ?: JSONObject())
            dropoffDateTime = (tryNonNullString("arrival_datetime") ?: "").toDate()
            // A missing or unreadable duration is ignored without being recorded as an error
            val rawDuration: Int? = try {
                if (json.isNull("duration")) null else json.getInt("duration")
            } catch (e: JSONException) {
                null
            }
            // Integer division drops the remainder, so 150 becomes 2 and 59 becomes 0.
            rawDuration?.let { duration = it / 60 }
            // An unknown mode string falls back to walking.
            val rawMode = tryNonNullString("mode")
            mode = PFixedLineMode.values().firstOrNull { it.name == rawMode } ?: PFixedLineMode.walking
            line = PFixedLine(tryNonNullJSONObject("line") ?: JSONObject())

        } catch (e: JSONException) {
            // JSON format is not working
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // A date string toDate can't parse stops parsing too.
            e.printStackTrace()
        }
    }
}
