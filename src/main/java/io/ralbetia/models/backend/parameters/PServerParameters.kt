/*
 * Models the server's parameters payload as a tree of PModel objects: the root splits its JSON
 * into contact, user settings, app features, feedback, app state and signup sections, and hands
 * each sub-object to that section's JSON constructor. Each section reads its own keys through the
 * private read helpers and falls back to defaults when a key is absent or unreadable. Every model
 * is also Parcelable: writeToParcel writes the raw json string and id first, then the fields, and
 * the Parcel constructor reads them back in the same order, so the two sides must always be
 * changed together. Feature is the enabled-flag model reused by the other sections.
 */
package io.ralbetia.models.backend.parameters

import android.os.Parcel
import android.os.Parcelable
import io.ralbetia.models.backend.parameters.modules.customfields.PCustomField
import io.ralbetia.models.backend.write
import io.ralbetia.models.frontend.PModel
import io.ralbetia.models.frontend.StringRepresentable
import io.ralbetia.models.frontend.getValue
import org.json.JSONException
import org.json.JSONObject

// Reads a JSON object from the model's json; null when the key is absent or null.
// A read failure is recorded in errorOnReadable when logError is set.
private fun PModel.readJSONObject(key: String, logError: Boolean = true): JSONObject? {
    return try {
        // isNull is true both for a missing key and for an explicit JSON null, so the getter only
        // runs when some value is present; a value of the wrong type then throws and lands in the
        // catch.
        if (json.isNull(key)) null else json.getJSONObject(key)
    } catch (e: JSONException) {
        // The map is keyed by the JSON key, so a second failure on the same key replaces the
        // earlier message.
        if (logError) errorOnReadable[key] = e.toString()
        null
    }
}

// Reads a string from the model's json; null when the key is absent or null.
// A read failure is recorded in errorOnReadable when logError is set.
private fun PModel.readJSONString(key: String, logError: Boolean = true): String? {
    return try {
        if (json.isNull(key)) null else json.getString(key)
    } catch (e: JSONException) {
        if (logError) errorOnReadable[key] = e.toString()
        null
    }
}

// Reads a boolean from the model's json; null when the key is absent or null.
// A read failure is recorded in errorOnReadable.
private fun PModel.readJSONBoolean(key: String): Boolean? {
    return try {
        // org.json's getBoolean also accepts the strings "true" and "false" in any case, so {"k":
        // "TRUE"} reads as true rather than failing.
        if (json.isNull(key)) null else json.getBoolean(key)
    } catch (e: JSONException) {
        errorOnReadable[key] = e.toString()
        null
    }
}

/**
 * Root model whose sections start as empty instances, so callers get a default section, never
 * null, when the payload lacks one.
 */
class PServerParameters : PModel, Parcelable {
    var contact: Contact = Contact()

    var userSettings: UserSettings = UserSettings()

    var appFeatures: AppFeatures = AppFeatures()

    var feedback: Feedback = Feedback()

    /**
     * Kept only when the Parcel carries no app state string; the JSON constructor always replaces
     * it with getValue's result.
     */
    var appState: AppState = AppState.UP_TO_DATE

    var signupFeatures: SignupFeature = SignupFeature()

    constructor() {
        json = JSONObject()
    }

    /**
     * Delegating to this() first gives json a value before any field is read.
     */
    constructor(json: JSONObject): this() {
        // The catch covers SignupFeature, which throws when "signup" lacks custom_fields.user;
        // because it is assigned last, the other sections are already filled. Example: {"contact":
        // {...}, "signup": {}} sets contact and the rest, while signupFeatures keeps its default
        // empty instance.
        try {
            // Must precede the reads, because the helpers read from this.json rather than from the
            // parameter.
            this.json = json
            // A missing or unreadable section becomes an empty object, so Contact keeps all its
            // defaults; a wrongly typed "contact" value is still noted in this model's
            // errorOnReadable.
            contact = Contact(readJSONObject("contact") ?: JSONObject())
            userSettings = UserSettings(readJSONObject("user") ?: JSONObject())
            appFeatures = AppFeatures(readJSONObject("features") ?: JSONObject())
            feedback = Feedback(readJSONObject("feedback") ?: JSONObject())
            // When app_state is absent the empty string goes to getValue, and the cast requires
            // that getValue return an AppState entry.
            appState = getValue(AppState.`values`(), readJSONString("app_state") ?: "") as AppState
            // No empty-object fallback here: a null result is passed through, and SignupFeature
            // treats null as no data.
            signupFeatures = SignupFeature(readJSONObject("signup"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; any readParcelable or readString that
     * yields null leaves the default value in place.
     */
    constructor(parcel: Parcel): this() {
        parcel.readString()?.let {
            json = JSONObject(it)
        }
        id = parcel.readInt()
        parcel.readParcelable<Contact>(Contact::class.java.classLoader)?.let { contact = it }
        parcel.readParcelable<UserSettings>(UserSettings::class.java.classLoader)?.let { userSettings = it }
        parcel.readParcelable<AppFeatures>(AppFeatures::class.java.classLoader)?.let { appFeatures = it }
        parcel.readParcelable<Feedback>(Feedback::class.java.classLoader)?.let { feedback = it }
        // The app state travels as its stringValue and is mapped back to the enum through
        // getValue.
        parcel.readString()?.let { appState = getValue(AppState.`values`(), it) as AppState }
        parcel.readParcelable<SignupFeature>(SignupFeature::class.java.classLoader)?.let { signupFeatures = it }
    }


    /**
     * Field order here is the Parcel format; it must stay in step with the Parcel constructor,
     * item for item.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
        parcel.writeInt(id)
        parcel.writeParcelable(contact, flags)
        parcel.writeParcelable(userSettings, flags)
        parcel.writeParcelable(appFeatures, flags)
        parcel.writeParcelable(feedback, flags)
        parcel.writeString(appState.stringValue)
        parcel.writeParcelable(signupFeatures, flags)
        errorOnReadable.forEach { entry ->
            parcel.writeString(entry.key)
            parcel.writeString(entry.value)
        }
    }

    /**
     * Nothing in the Parcel is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Holds the JSON this model was built from; the Parcel carries it as a string, so a restored
     * copy keeps the same payload.
     */
    override var json: JSONObject = JSONObject()
    /**
     * Stays -1 unless restored from a Parcel; the JSON constructor never sets it.
     */
    override var id: Int = -1
    /**
     * Collects a key-to-message entry for each value a read helper failed to read.
     */
    override var errorOnReadable: HashMap<String, String> = HashMap<String, String>()

    /**
     * Android looks up a static field named CREATOR to rebuild instances from a Parcel, which is
     * why the companion carries that name; AppState is nested inside it.
     */
    companion object CREATOR : Parcelable.Creator<PServerParameters> {
        override fun createFromParcel(parcel: Parcel): PServerParameters {
            return PServerParameters(parcel)
        }

        override fun newArray(size: Int): Array<PServerParameters?> {
            return arrayOfNulls(size)
        }

        // Each entry's stringValue matches its name, and that string is what the Parcel stores and
        // what app_state is matched against.
        enum class AppState(override val stringValue: String): StringRepresentable {
            UP_TO_DATE("UP_TO_DATE"),
            UPDATE_NEEDED("UPDATE_NEEDED"),
            UPDATE_RECOMMENDED("UPDATE_RECOMMENDED")
        }
    }

    /**
     * The first five values are nullable and read without error logging; the others default to the
     * empty string and log read failures.
     */
    class Contact: PModel, Parcelable {


        var email: String? = null
        var phone: String? = null
        var url: String? = null
        var facebookUrl: String? = null
        var twitterUrl: String? = null
        var cvgUrl: String = ""
        var policyUrl: String = ""
        var termsUrl: String = ""
        var websiteUrl: String = ""
        var gdprTermsUrl: String = ""
        var ticketingUrl: String = ""
        var gtcsUrl: String = ""
        var scheduleUrl: String = ""
        var equipmentUrl: String = ""
        var serviceDesignUrl: String = ""

        constructor() {
            json = JSONObject()
        }

        constructor(json: JSONObject): this() {
            this.json = json
            // Passing false means a failed read of these optional keys leaves no entry in
            // errorOnReadable.
            email = readJSONString("contact_mail", false)
            phone = readJSONString("contact_phone", false)
            url = readJSONString("contact_url", false)
            facebookUrl = readJSONString("facebook_url", false)
            twitterUrl = readJSONString("twitter_url", false)
            // The elvis turns both an absent key and a failed read into ""; only the failed read
            // also leaves an errorOnReadable entry.
            cvgUrl = readJSONString("cvg_link_url") ?: ""
            policyUrl = readJSONString("private_policy_url") ?: ""
            termsUrl = readJSONString("terms_url") ?: ""
            websiteUrl = readJSONString("website_url") ?: ""
            // The JSON read order differs from the Parcel order, where gdprTermsUrl comes before
            // ticketingUrl; only the Parcel order must match writeToParcel.
            ticketingUrl = readJSONString("ticketing_documentation_url") ?: ""
            gdprTermsUrl = readJSONString("gdpr_use_terms_url") ?: ""
            gtcsUrl = readJSONString("gtcs_url") ?: ""
            scheduleUrl = readJSONString("schedules_documentation_url") ?: ""
            equipmentUrl = readJSONString("equipments_documentation_url") ?: ""
            serviceDesignUrl = readJSONString("service_design_documentation_url") ?: ""
        }

        /**
         * Nullable fields take readString's result directly, so a null written for email survives
         * the round trip, while the non-null ones go through let and keep "" when null comes back.
         */
        constructor(parcel: Parcel): this() {
            parcel.readString()?.let {
                json = JSONObject(it)
            }
            id = parcel.readInt()
            email = parcel.readString()
            phone = parcel.readString()
            url = parcel.readString()
            facebookUrl = parcel.readString()
            twitterUrl = parcel.readString()
            parcel.readString()?.let { cvgUrl = it }
            parcel.readString()?.let { policyUrl = it }
            parcel.readString()?.let { termsUrl = it }
            parcel.readString()?.let { websiteUrl = it }
            parcel.readString()?.let { gdprTermsUrl = it }
            parcel.readString()?.let { ticketingUrl = it }
            parcel.readString()?.let { gtcsUrl = it }
            parcel.readString()?.let { scheduleUrl = it }
            parcel.readString()?.let { equipmentUrl = it }
            parcel.readString()?.let { serviceDesignUrl = it }

            // The end of the Parcel is expected to hold an int count followed by that many key and
            // value strings, which is the layout the write(errorOnReadable) call at the end of
            // writeToParcel has to produce.
            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString() ?: return@repeat
                val value = parcel.readString() ?: return@repeat
                errorOnReadable[key] = value
            }
        }

        /**
         * Same order as the Parcel constructor reads: json, id, the five nullable strings, the ten
         * URL strings, then the error map.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeString(email)
            parcel.writeString(phone)
            parcel.writeString(url)
            parcel.writeString(facebookUrl)
            parcel.writeString(twitterUrl)
            parcel.writeString(cvgUrl)
            parcel.writeString(policyUrl)
            parcel.writeString(termsUrl)
            parcel.writeString(websiteUrl)
            parcel.writeString(gdprTermsUrl)
            parcel.writeString(ticketingUrl)
            parcel.writeString(gtcsUrl)
            parcel.writeString(scheduleUrl)
            parcel.writeString(equipmentUrl)
            parcel.writeString(serviceDesignUrl)
            parcel.write(errorOnReadable)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        companion object CREATOR : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel): Contact {
                return Contact(parcel)
            }

            override fun newArray(size: Int): Array<Contact?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Built from the "user" sub-object; loginType and remoteNotificationId keep their defaults
     * when restored from a Parcel that holds no string for them.
     */
    class UserSettings: PModel, Parcelable {

        /**
         * Default is ID; the JSON constructor replaces it in every case, the Parcel constructor
         * only when a string is present.
         */
        var remoteNotificationId: NotificationType = NotificationType.ID

        var loginType: LoginType = LoginType.EMAIL

        var privateLastName: Feature = Feature()

        var termsAcceptanceMessage: String? = null

        var marketOptInMessage: String? = null

        constructor() {
            json = JSONObject()
        }

        constructor(json: JSONObject): this() {
            this.json = json
            // Unlike remoteNotificationId below, login_type replaces the default only when it is
            // present and readable, so a missing key keeps EMAIL.
            readJSONString("login_type")?.let {
                loginType = getValue(LoginType.`values`(), it) as LoginType
            }
            // Feature accepts null, so a missing private_last_name yields a disabled Feature with
            // an empty json.
            privateLastName = Feature(readJSONObject("private_last_name"))
            // Always calls getValue, with "" when the key is absent, so the result depends
            // entirely on how getValue handles that string.
            remoteNotificationId = getValue(NotificationType.`values`(), readJSONString("remote_notification_user_id") ?: "") as NotificationType
            termsAcceptanceMessage = readJSONString("terms_acceptance_message")
            marketOptInMessage = readJSONString("opt_in_market_message")
        }

        constructor(parcel: Parcel): this() {
            parcel.readString()?.let {
                json = JSONObject(it)
            }
            id = parcel.readInt()
            // Enums travel as their stringValue and are mapped back through getValue, in the order
            // loginType, privateLastName, remoteNotificationId, messages, error map.
            parcel.readString()?.let { loginType = getValue(LoginType.`values`(), it) as LoginType }
            parcel.readParcelable<Feature>(Feature::class.java.classLoader)?.let { privateLastName = it }
            parcel.readString()?.let { remoteNotificationId = getValue(NotificationType.`values`(), it) as NotificationType }
            termsAcceptanceMessage = parcel.readString()
            marketOptInMessage = parcel.readString()

            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString() ?: return@repeat
                val value = parcel.readString() ?: return@repeat
                errorOnReadable[key] = value
            }

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeString(loginType.stringValue)
            parcel.writeParcelable(privateLastName, flags)
            parcel.writeString(remoteNotificationId.stringValue)
            parcel.writeString(termsAcceptanceMessage)
            parcel.writeString(marketOptInMessage)
            parcel.write(errorOnReadable)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        /**
         * stringValue is the lowercase form matched against the login_type string.
         */
        enum class LoginType(override val stringValue: String): StringRepresentable {
            EMAIL("email"),
            PHONE_NUMBER("phone_number")
        }

        enum class NotificationType(override val stringValue: String): StringRepresentable {
            EMAIL("email"),
            ID("id")
        }

        companion object CREATOR : Parcelable.Creator<UserSettings> {
            override fun createFromParcel(parcel: Parcel): UserSettings {
                return UserSettings(parcel)
            }

            override fun newArray(size: Int): Array<UserSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The Feature fields are nullable, yet the JSON constructor always fills them, because a
     * Feature is built even from null input; only a Parcel holding null leaves them null.
     */
    class AppFeatures: PModel, Parcelable {
        var favorites: Feature? = null

        var callDriver: Feature? = null

        var zoneInMapIsEnable: Boolean = false

        var signupAfterSearch = false

        var bookingByDriver: Feature? = null

        var removePassenger: Feature? = null

        var callCustomer: Feature? = null

        var callCentral: Feature? = null

        var fixedLinesIsEnable: Boolean = false

        var earlyDropoff: Feature? = null

        constructor() {
            json = JSONObject()
        }

        constructor(json: JSONObject): this() {
            this.json = json
            // Passing false means a missing or mistyped feature object is not logged, and the
            // resulting Feature is disabled.
            favorites = Feature(readJSONObject("favorites", false))
            callDriver = Feature(readJSONObject("call_driver", false))
            // Boolean flags do log read failures and default to false when absent, null or
            // unreadable.
            zoneInMapIsEnable = readJSONBoolean("is_zones_on_map_enabled") ?: false
            signupAfterSearch = readJSONBoolean("signup_after_search") ?: false
            fixedLinesIsEnable = readJSONBoolean("is_fixed_lines_enabled") ?: false
            bookingByDriver = Feature(readJSONObject("booking_driver", false))
            removePassenger = Feature(readJSONObject("remove_passenger", false))
            callCustomer = Feature(readJSONObject("call_customer", false))
            callCentral = Feature(readJSONObject("call_central", false))
            earlyDropoff = Feature(readJSONObject("early_dropoff", false))
        }

        constructor(parcel: Parcel): this() {
            parcel.readString()?.let {
                json = JSONObject(it)
            }
            id = parcel.readInt()
            // readParcelable returns null when a null was written, so a null Feature round-trips
            // as null.
            favorites = parcel.readParcelable(Feature::class.java.classLoader)
            callDriver = parcel.readParcelable(Feature::class.java.classLoader)
            // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
            // reads back as true.
            zoneInMapIsEnable = parcel.readByte() != 0.toByte()
            signupAfterSearch = parcel.readByte() != 0.toByte()
            bookingByDriver = parcel.readParcelable(Feature::class.java.classLoader)
            removePassenger = parcel.readParcelable(Feature::class.java.classLoader)
            callCustomer = parcel.readParcelable(Feature::class.java.classLoader)
            callCentral = parcel.readParcelable(Feature::class.java.classLoader)
            fixedLinesIsEnable = parcel.readByte() != 0.toByte()
            earlyDropoff = parcel.readParcelable(Feature::class.java.classLoader)

            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString() ?: return@repeat
                val value = parcel.readString() ?: return@repeat
                errorOnReadable[key] = value
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeParcelable(favorites, flags)
            parcel.writeParcelable(callDriver, flags)
            parcel.writeByte(if (zoneInMapIsEnable) 1 else 0)
            parcel.writeByte(if (signupAfterSearch) 1 else 0)
            parcel.writeParcelable(bookingByDriver, flags)
            parcel.writeParcelable(removePassenger, flags)
            parcel.writeParcelable(callCustomer, flags)
            parcel.writeParcelable(callCentral, flags)
            parcel.writeByte(if (fixedLinesIsEnable) 1 else 0)
            parcel.writeParcelable(earlyDropoff, flags)
            parcel.write(errorOnReadable)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        companion object CREATOR : Parcelable.Creator<AppFeatures> {
            override fun createFromParcel(parcel: Parcel): AppFeatures {
                return AppFeatures(parcel)
            }

            override fun newArray(size: Int): Array<AppFeatures?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Generic on/off switch used by the other sections; open so that subclasses can override
     * isEnable.
     */
    open class Feature : PModel, Parcelable {
        open var isEnable: Boolean = false

        constructor() {
            json = JSONObject()
        }

        /**
         * A null jsonObject leaves json empty and isEnable false.
         */
        constructor(jsonObject: JSONObject?): this() {
            jsonObject?.let {
                try {
                    this.json = it
                    // {"enabled": true} gives true; {} or {"enabled": null} gives false.
                    isEnable = readJSONBoolean("enabled") ?: false
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * The Parcel holds only json, id and the enabled byte; no errorOnReadable entries are
         * carried, so a restored Feature starts with an empty map.
         */
        constructor(parcel: Parcel) : this() {
            try {
                parcel.readString()?.let {
                    json = JSONObject(it)
                }
                id = parcel.readInt()
                isEnable = parcel.readByte() != 0.toByte()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeByte(if (isEnable) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        companion object CREATOR : Parcelable.Creator<Feature> {
            override fun createFromParcel(parcel: Parcel): Feature {
                return Feature(parcel)
            }

            override fun newArray(size: Int): Array<Feature?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds three rating and voting switches from the "feedback" section, each falling back to a
     * disabled Feature.
     */
    class Feedback : PModel, Parcelable {

        var rateDriver: Feature = Feature()

        var rateRide: Feature = Feature()

        var voteForBusLines: Feature = Feature()

        constructor() {
            json = JSONObject()
        }

        constructor(json: JSONObject): this() {
            this.json = json
            // These reads use the default logging, so a non-object value under rate_driver is
            // recorded in errorOnReadable and the Feature comes out disabled.
            rateDriver = Feature(readJSONObject("rate_driver"))
            rateRide = Feature(readJSONObject("rate_ride"))
            voteForBusLines = Feature(readJSONObject("vote_for_bus_lines"))
        }

        constructor(parcel: Parcel) : this() {
            parcel.readString()?.let {
                json = JSONObject(it)
            }
            id = parcel.readInt()
            parcel.readParcelable<Feature>(Feature::class.java.classLoader)?.let { rateDriver = it }
            parcel.readParcelable<Feature>(Feature::class.java.classLoader)?.let { rateRide = it }
            parcel.readParcelable<Feature>(Feature::class.java.classLoader)?.let { voteForBusLines = it }

            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString() ?: return@repeat
                val value = parcel.readString() ?: return@repeat
                errorOnReadable[key] = value
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeParcelable(rateDriver, flags)
            parcel.writeParcelable(rateRide, flags)
            parcel.writeParcelable(voteForBusLines, flags)
            parcel.write(errorOnReadable)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        companion object CREATOR : Parcelable.Creator<Feedback> {
            override fun createFromParcel(parcel: Parcel): Feedback {
                return Feedback(parcel)
            }

            override fun newArray(size: Int): Array<Feedback?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Wraps the signup section's user custom fields in a PCustomField, defaulting to an empty one.
     */
    class SignupFeature: PModel, Parcelable {
        var user: PCustomField = PCustomField()

        constructor() {
            json = JSONObject()
        }

        /**
         * getUserCustomFields throws when custom_fields or its user member is missing or not an
         * object; a null json skips the call and keeps the default PCustomField. Example:
         * {"custom_fields": {"user": {...}}} builds PCustomField from the inner user object.
         */
        @Throws(JSONException::class)
        constructor(json: JSONObject?): this() {
            json?.let {
                this.json = it
                // this.json is set before the call that may throw, so a failing section keeps its
                // json but the default user.
                user = PCustomField(getUserCustomFields(it))
            }
        }

        constructor(parcel: Parcel) : this() {
            parcel.readString()?.let {
                json = JSONObject(it)
            }
            id = parcel.readInt()
            // A null Parcelable keeps the default empty PCustomField.
            parcel.readParcelable<PCustomField>(PCustomField::class.java.classLoader)?.let { user = it }

            val mapSize = parcel.readInt()
            repeat(mapSize) {
                val key = parcel.readString() ?: return@repeat
                val value = parcel.readString() ?: return@repeat
                errorOnReadable[key] = value
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(json.toString())
            parcel.writeInt(id)
            parcel.writeParcelable(user, flags)
            parcel.write(errorOnReadable)
        }

        override fun describeContents(): Int {
            return 0
        }

        override var json: JSONObject = JSONObject()
        override var id: Int = -1
        override var errorOnReadable: HashMap<String, String> = HashMap()

        //Private methods

        @Throws(JSONException::class)
        private fun getUserCustomFields(json: JSONObject) : JSONObject {
            // getJSONObject throws instead of returning null when either level is absent, which is
            // what makes the constructor throw.
            return json.getJSONObject("custom_fields").getJSONObject("user")
        }

        /**
         * Rebuilds SignupFeature through the Parcel constructor for Android's Parcelable
         * machinery.
         */
        companion object CREATOR : Parcelable.Creator<SignupFeature> {
            override fun createFromParcel(parcel: Parcel): SignupFeature {
                return SignupFeature(parcel)
            }

            override fun newArray(size: Int): Array<SignupFeature?> {
                return arrayOfNulls(size)
            }
        }
    }
}
