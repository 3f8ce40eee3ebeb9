/*
 * Small stateless extension helpers for Android views, dialogs, text, numbers, JSON objects and
 * lists, with no state shared between calls. A few of them build on each other. addTransparency
 * scales its fraction through transformPercentageTo255, which guards with Int.isEqualToZero. The
 * accent-insensitive contains strips marks with removeNonSpacingMarks. The four side-specific
 * corner helpers pass 0/1 masks to setCornerRadius, which scales the value with toSp.
 * waitForInitilization defers an action until after the next layout pass, so view sizes are known
 * when it runs.
 */
package io.ralbetia.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import io.ralbetia.models.backend.PRestError
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Pads the displayed value to at least two digits, so 5 shows as "05" and 123 stays "123".
 */
fun NumberPicker.format2Digits() { setFormatter { String.format("%02d", it) }}
fun Boolean?.unWrapNullable() = this ?: false
fun Int?.getValueIfNotNull() = this ?: 0

/**
 * The value is a count of hours: 50 gives 2 days, and hoursLeftFromDays gives the remaining 2
 * hours.
 */
val Int.days: Int
    get() = this / 24
val Int.hoursLeftFromDays: Int
    get() = this % 24

/**
 * This value is a count of minutes: 135 gives 2 hours, and getMinuteLeftFromHours gives the remaining
 * 15 minutes.
 */
fun Int.getHours(): Int =
    this / 60
fun Int.getMinuteLeftFromHours(): Int =
    this % 60

/**
 * Only the alpha channel is replaced and any alpha already in the colour is dropped; with a max of
 * 1, 0.5 becomes 127.5, truncated by toInt to 127.
 */
fun Int.addTransparency(alpha: Float): Int
    = Color.argb(alpha.transformPercentageTo255(1).toInt(), Color.red(this), Color.green(this), Color.blue(this)) //Find the transparency (from 0 to 1) and multiply it by 255


/**
 * Scales a part of maxValue onto 0..255: 0.5 of 1 gives 127.5. A zero maxValue returns 0 instead
 * of dividing.
 */
fun Float.transformPercentageTo255(maxValue: Int): Float = if (maxValue.isEqualToZero) 0f else (this * 255) / maxValue

fun Float.toSp(context: Context): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)
}

/**
 * A null value counts as zero here.
 */
fun Float?.isEqualToZero(): Boolean = this?.let { it == 0f } ?: true

/**
 * Reflects the value within 0..maxValue: 3 with a max of 10 gives 7.
 */
fun Float.mirrorValue(maxValue: Int): Float = (maxValue - this).toFloat()

/**
 * Truncates instead of rounding, so 12.9 gives "12%".
 */
fun Double.stringPercentage() = "${this.toInt()}%"

fun Double.formatPriceWithCents(): Int {
    // Rounding absorbs floating error in the product, so 12.34 gives 1234 cents even if the
    // product lands just below it.
    return (this * 100).roundToInt()
}

fun Int.formatPriceWithCents(): Int {
    return this * 100
}

/**
 * Integer division drops the cents, so 1299 gives 12; zero and negative amounts give 0.
 */
fun Int.unformatPriceWithCents(): Int {
    return if (this > 0) {
        this / 100
    } else {
        0
    }
}

/**
 * Only checks that both characters appear somewhere, in any order.
 */
fun String.isEmail(): Boolean = contains("@") && contains(".")
fun String.removeSpace(): String = this.replace("\\s".toRegex(), "") // remove spaces
fun String.removeDash(): String = this.replace("-", "")
fun String.concatWithSpace(value: String): String = this + " " + value
fun String?.orDefaultValue(defaultValue: String = ""): String = this ?: defaultValue
/**
 * The literal text "null", as produced when a JSON null is read as text, is treated as absent,
 * like empty text.
 */
fun String.getIfExist(): String? = if (this == "null" || this == "") { null } else { this }
fun String.contains(input: String, ignoreCase: Boolean, ignoreAccent: Boolean): Boolean {
    var text = this
    var query = input
    if (ignoreAccent) {
        // Decompose accented characters, then drop the combining marks, in the text and the query
        text = removeNonSpacingMarks(this)
        query = removeNonSpacingMarks(input)
    }
    // With ignoreAccent, "Café" contains "cafe" once ignoreCase is also set.
    return text.contains(query, ignoreCase)
}

/**
 * Requires at least one character, since this[0] is read unguarded.
 */
fun String.upperCaseFirstLetter(): String = this[0].toUpperCase() + substring(1)

/**
 * Cuts the text into pieces of count characters, with a shorter last piece: "abcdefg" with 3 gives
 * "abc", "def", "g". An empty string gives an empty array.
 */
fun String.splitEach(count: Int): Array<String> {
    val list = ArrayList<String>()
    var start = 0
    var end = 0
    while (start < this.length) {
        end = start + count
        val splitText = this.substring(start, Math.min(end, this.length))
        start = end // Shift the start
        list.add(splitText)
    }
    return list.toTypedArray()
}

val String.isJSONArray: Boolean
    get() = this.startsWith("[")

fun removeNonSpacingMarks(text: String): String {
    // NFD splits a letter such as "é" into "e" plus a combining mark, and \p{Mn} removes those
    // marks.
    return Normalizer.normalize(text, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")
}

/**
 * Keeps the text before the first occurrence and appends the replacement: "a.b.c" with "." and "*"
 * gives "a*".
 */
fun String.replaceAllCharsAfter(charToDetect: String, replacementString: String): String {
    return if (this.contains(charToDetect)) {
        this.split(charToDetect)[0] + replacementString
    } else this
}

fun NumberPicker.setRange(min: Int, max: Int) {
    minValue = min
    maxValue = max
}

fun Date.HourDoubleDotMinute(): String {
    // 24-hour clock in the default time zone, so 14:05 stays "14:05".
    return SimpleDateFormat("HH:mm").format(this)
}

fun getString(context: Context, key: String): String {
    // Looks up a string resource by its name at runtime. A missing name yields id 0, and getString
    // then throws Resources.NotFoundException.
    return context.getString(context.resources.getIdentifier(key, "string", context.packageName))
}

fun AlertDialog.Builder.safeShow(context: Context): AlertDialog? {
    // The context must be an Activity or the cast throws; showing is skipped while the activity is
    // finishing.
    if (!(context as Activity).isFinishing) {
        show()
    }
    return null
}

fun AlertDialog.safeShow(context: Context) {
    if (!(context as Activity).isFinishing) {
        this.show()
    }
}

fun Snackbar.safeShow(context: Context): Snackbar? {
    if (!(context as Activity).isFinishing) show()
    return null
}

fun View.disable() {
   isEnabled = false
}

fun View.enable() {
    isEnabled = true
}

fun View.remove() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.fadeShow(fadingRatio: Float = 1f) {
    // Visibility is set before animating, so the view fades from its current alpha to the target.
    visibility = View.VISIBLE
    animate().alpha(fadingRatio)
}

fun View.fadeRemove(fadingRatio: Float = 0f) {
    visibility = View.GONE
    animate().alpha(fadingRatio)
}

/**
 * The action runs once, after the next global layout, when the view has its measured size.
 */
fun View.waitForInitilization(yourAction: () -> Unit) {
    val vto = viewTreeObserver

    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first, so the action runs on a single layout pass only.
            // A captured observer that is no longer alive cannot be used, so the view's current
            // observer is asked instead; the action runs either way.
            if (vto.isAlive) {
                vto.removeOnGlobalLayoutListener(this)
            } else {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            yourAction()
        }
    })
}

/**
 * The tag must be a String, otherwise the cast throws.
 */
fun View.stringTag(): String = tag as String

fun TextView.setBoldText() {
    typeface = Typeface.DEFAULT_BOLD
}

fun TextView.setUpperBoldText() {
    typeface = Typeface.DEFAULT_BOLD
    isAllCaps = true
}

fun TextView.setDefaultStyle() {
    typeface = Typeface.DEFAULT
}



fun TextView.removeDrawables() {
    this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    this.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
}

fun Drawable.hide() {
    alpha = 0
}

fun Drawable.show() {
    alpha = 255
}

fun View.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    // The view must sit in a LinearLayout, whose params type is cast here; the values are pixels.
    val params: LinearLayout.LayoutParams = this.layoutParams as LinearLayout.LayoutParams
    params.setMargins(left, top, right, bottom)
    this.layoutParams = params
}

fun ConstraintLayout.setMargins(start: Int = 0, end: Int = 0, top: Int = 0, bottom: Int = 0) {
    val params: ConstraintLayout.LayoutParams = this.layoutParams as ConstraintLayout.LayoutParams
    // Parameters arrive as start, end, top, bottom but are passed in left, top, right, bottom
    // order, so start maps to left and end to right.
    params.setMargins(start, top, end, bottom)

    this.layoutParams = params
}

/**
 * Mask values 1 mark the top-left and top-right x/y pairs.
 */
fun View.setTopCornerRadius(value: Float) = setCornerRadius(value, floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f))

fun View.setBottomCornerRadius(value: Float) = setCornerRadius(value, floatArrayOf(0f, 0f, 0f, 0f, 1f, 1f, 1f, 1f))

/**
 * Rounds the top-left pair (indices 0 and 1) and the bottom-left pair (indices 6 and 7).
 */
fun View.setLeftCornerRadius(value: Float) = setCornerRadius(value, floatArrayOf(1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f))

fun View.setRightCornerRadius(value: Float) = setCornerRadius(value, floatArrayOf(0f, 0f, 1f, 1f, 1f, 1f, 0f, 0f))

fun View.setCornerRadius(value: Float, corners: FloatArray) {
    // The background must already be a GradientDrawable, or the cast throws.
    val shape: GradientDrawable = background as GradientDrawable
    val radius: Float = value.toSp(context)

    // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
    // bottom-left; corners marks with 1 the pairs that are rounded. The value is scaled as sp.
    shape.cornerRadii = FloatArray(8) { corners[it] * radius }
    background = shape
}

/*
 *  Alpha a view to his max opacity
 */
fun View.setMaxOpacity() {
    alpha = 1.0f
}

fun CharSequence?.isNotNullOrEmpty(): Boolean = isNullOrEmpty().not()

fun JSONObject.prettyPrint(): String {
    // Round-trips through text into a Gson tree so the pretty printer can indent it.
    val jp = JsonParser()
    val je = jp.parse(this.toString())

    return GsonBuilder().setPrettyPrinting().create().toJson(je)
}

/**
 * True only when the key is present with an explicit JSON null; a missing key gives false.
 */
fun hasNullValue(json: JSONObject, key: String): Boolean = json.has(key) && json.isNull(key)

fun JSONArray.prettyPrint(): String {
    val jp = JsonParser()
    val je = jp.parse(this.toString())

    return GsonBuilder().setPrettyPrinting().create().toJson(je)
}

/**
 * True when every element is a PRestError, which includes an empty list, since 0 equals 0.
 */
fun <E> List<E>.isFullOfPRestError(): Boolean = this.filterIsInstance<PRestError>().count() == this.size

fun <E> List<E>.hasMultipleItems(): Boolean = this.count() > 1

fun <E> ArrayList<E>.replaceItem(item: E, condition: (E) -> Boolean) {
    forEach {
        if (condition(it)) {
            this[indexOf(it)] = item
        }
    }
}

/**
 * Returns the first element in list order that matches, or null when none does.
 */
fun <E> ArrayList<E>.findFirstElementMatching(condition: (E) -> Boolean): E?  {
    forEach {
        if (condition(it)) {
            return it
        }
    }

    return null
}




fun JSONObject.removeKey(key: String)  {
    if (has(key)) { remove(key) }
}

fun JSONObject.getOptionnalString(name: String): String? {
    // optString gives empty text for a missing key, so missing and empty values both become null.
    return optString(name).let {
        if (it.isEmpty()) {
            null
        } else {
            it
        }
    }
}

fun JSONObject.toHashMap(): HashMap<String, Any>? {
    val map = HashMap<String, Any>()
    val keysItr = this.keys()

    while (keysItr.hasNext()) {
        val key = keysItr.next()
        // Every value is read with getString, so numbers and nested objects are stored as their
        // text.
        val value = this.getString(key)

        map.put(key, value)
    }

    // An object with no keys gives null rather than an empty map.
    return if (map.isEmpty()) {
        null
    } else {
        map
    }
}

fun JSONObject.putIfExist(key: String, value: Any?) {
    // Skips null values and empty text, so the key is left out entirely.
    if (value != null && value != "") {
        put(key, value)
    }
}

fun <T : Any> ArrayList<T>.copyAndAdd(element: T): ArrayList<T> {
    // clone is shallow: the new list shares its elements and the receiver is left unchanged.
    val clonedList = this.clone() as ArrayList<T>
    clonedList.add(element)

    return clonedList
}

fun <T : Any> ArrayList<T>.copyAndRemove(element: T): ArrayList<T> {
    val clonedList = this.clone() as ArrayList<T>
    clonedList.remove(element)

    return clonedList
}

fun <T> ArrayList<T>.mergeWith(listToMerge: List<T>, condition: (T) -> Boolean) {
    listToMerge.forEach {
        // contains sees items added earlier in this loop, so an item repeated in listToMerge is
        // added at most once.
        if (this.contains(it).not() && condition(it)) {
            this.add(it)
        }
    }
}

fun <T> ArrayList<T>.mergeWith(listToMerge: List<T>) {
    listToMerge.forEach {
        if (this.contains(it).not()) {
            this.add(it)
        }
    }
}

/**
 * The index must be within bounds; the list size stays the same.
 */
fun <T> ArrayList<T>.replaceAt(index: Int, element: T) {
    this.removeAt(index)
    this.add(index, element)
}

fun <T> ArrayList<T>.replaceFirst(element: T) {
    // The list must not be empty.
    return this.replaceAt(0, element)
}

/**
 * Copies the elements into a new ArrayList in the same order.
 */
fun <E> List<E>.convertToArrayList(): ArrayList<E> {
    val list = ArrayList<E>()
    this.forEach { list.add(it) }

    return list
}




/**
 * -1 marks an unset value and maps to 0; any other value passes through.
 */
fun Int.getValueIfSetup(): Int = if (this == -1) 0 else this

val Float.isEqualToZero: Boolean
    get() = this == 0f

val Int.isEqualToZero: Boolean
    get() = this == 0

/**
 * Only a null check; the Comparable bound restricts which types callers may pass.
 */
fun <T : Comparable<T>> isNotNull(value: T?): Boolean = value != null

