/*
 * Holds one discount entry for a booking: its own id, the linked discount profile id, a passenger
 * count and a nested PReduction built from that profile. Instances are created from a JSON object,
 * read key by key, or from a Parcel. writeToParcel and the CREATOR companion let Android rebuild
 * them when they are passed between components.
 */
package io.ralbetia.models.backend

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.frontend.PModel
import org.json.JSONException
import org.json.JSONObject

class PReductionInfo: PModel
{
    override var errorOnReadable : HashMap<String, String> = HashMap()
    override var json : JSONObject = JSONObject()
    // -1 marks an unread value; it and the other -1 defaults stay in place whenever get yields
    // null for their key.
    override var id: Int = -1
    var reductionId: Int = -1
    var reduction: PReduction = PReduction()
    var passengersNumber: Int = -1

    constructor()

    // Reads fields in the exact order writeToParcel writes them (id, reductionId,
    // passengersNumber, reduction); any change to one side must be mirrored in the other.
    constructor(parcel: Parcel) : this()
    {
        // json and errorOnReadable are not parcelled.
        id = parcel.readInt()
        reductionId = parcel.readInt()
        passengersNumber = parcel.readInt()
        // If the parcel holds a null reduction, the default empty PReduction is kept.
        parcel.readParcelable<PReduction>(PReduction::class.java.classLoader)?.let { reduction = it }
    }

    constructor(json: JSONObject) : this()
    {
        try
        {
            this.json = json

            this.readFromJson {
                it.get<Int>("id")?.let {
                    id = it
                }
                it.get<Int>("discount_profile_id")?.let {
                    reductionId = it
                }
                it.get<JSONObject>("discount_profile")
                        .orEmpty()?.let {
                    reduction = PReduction(it)
                }
                it.get<Int>("passengers_number")?.let {
                    passengersNumber = it
                }
            }
        }
        catch(e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeInt(id)
        parcel.writeInt(reductionId)
        parcel.writeInt(passengersNumber)
        parcel.writeParcelable(reduction, flags)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PReductionInfo>
    {
        override fun createFromParcel(parcel: Parcel): PReductionInfo
        {
            return PReductionInfo(parcel)
        }

        override fun newArray(size: Int): Array<PReductionInfo?>
        {
            return arrayOfNulls(size)
        }
    }
}
